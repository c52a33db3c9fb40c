/*
 * Loads images by a file name in the app cache directory. A cached file is decoded at once and
 * scaled down; otherwise a worker thread downloads the URL, saves it under that name and hands the
 * drawable to an ImageCallback on the calling thread. loadDrawable returns either the decoded
 * image or null, and null means the result, which may itself be null, arrives later through the
 * callback. Each finished download is also put in imageCache.
 */
package com.syririo.apptuan.manage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {

    private static final String TAG = "AsyncImageLoader";
    /**
     * Soft references let the garbage collector drop cached drawables when memory runs low.
     */
    private Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

    public  Drawable loadDrawable(final Context context,final String imageUrl,final String imgName,final  ImageCallback imageCallback) {
        File cacheFile = new File(context.getCacheDir(), imgName);

        if (cacheFile.exists()) {
            return decodeFile(cacheFile);
         } else{
            // Created on the calling thread so the callback runs there, which means that thread
            // needs a Looper, as the UI thread has.
            final Handler handler = new Handler(){
                @Override
                public void handleMessage(Message message) {
                    imageCallback.imageLoaded((Drawable) message.obj, imageUrl);

                }
            };
            new Thread(){
                @Override
                public void run() {
                   // Every cache miss starts its own thread. Repeated calls for the same name
                   // before the file is in place each download it again, each into a part file
                   // named after its own thread.
                   Drawable draw = AsyncImageLoader.this.loadImageFromUrl(context, imageUrl,imgName);
                    imageCache.put(imageUrl, new SoftReference<Drawable>(draw));
                    Message message = handler.obtainMessage(0, draw);
                    handler.sendMessage(message);

                }

            }.start();

            return null;

        }
 
    }
    
    public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

       
    // 下载图片到缓存目录，下载完整时返回图片

     protected Drawable loadImageFromUrl(final Context context, final String imageUrl,String imgname){

         try{
             
             // An empty URL returns null without touching the cache directory.
             if("".equals(imageUrl)){
                 return null;
             }else{
                 Drawable drawable = null;
                     
                 String filename = "";
                 if(imageUrl!=null && imageUrl.length()!=0)
                 {
                      filename=imgname;
                 }
                 File cacheFile = new File(context.getCacheDir(),filename);
                 // Written under this download's own name and renamed once complete, so
                 // loadDrawable never decodes a file that is still being written.
                 File partFile = new File(context.getCacheDir(),filename+"."+Thread.currentThread().getId());
                 String cacheFilename=context.getCacheDir()+"/"+filename;
                 try {
                     FileOutputStream out=new FileOutputStream(partFile);
                     URL myURL = new URL(imageUrl);
                       URLConnection conn=(HttpURLConnection)myURL.openConnection();
                       conn.connect();
                      InputStream is = conn.getInputStream();
                       int fileSize = conn.getContentLength();
                       int size =0;
                      byte[] buf = new byte[1024];
                      while((size=is.read(buf)) != -1) {
                      out.write(buf,0,size);
                       }
                      out.close();
                      is.close();
                      FileInputStream fis=new FileInputStream(partFile.toString());
                       // available() on a freshly opened file equals its length, so this checks
                       // the saved bytes against Content-Length. For example, a server that sends
                       // no length reports -1, which never matches, so the file is deleted and
                       // null is returned.
                       if(fileSize!=fis.available()) {
                          partFile.delete();
                       }else {
                          partFile.renameTo(cacheFile);
                    	   // Decoded at full size from the renamed file, unlike later cache hits,
                    	   // which go through decodeFile's downscaling.
                    	   drawable =  Drawable.createFromPath(cacheFile.toString()) ;
                       }
                       fis.close();

                 } catch (IOException e) {
                      // Removes the partial file.
                      partFile.delete();
                      Log.e(TAG, e.toString() + "图片下载及保存时出现异常！");
                 }

                  return drawable;
             }

         }catch(Exception e){
             // Any failure other than an IOException is rethrown unchecked. On the download thread
             // this ends the thread before the handler message is sent, so the callback is never
             // called.
             throw new RuntimeException(e);
         }

     }

    private Drawable decodeFile(File f){
        BitmapDrawable drawable = null;
        try {
            //decode image size
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // First pass reads only the dimensions into opts and allocates no pixels.
            BitmapFactory.decodeStream(new FileInputStream(f),null,opts);

            //find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE=150;
            int width_tmp=opts.outWidth, height_tmp=opts.outHeight;
            int scale=2;
            while(true){
                // Doubles the sample size while one more halving would keep both sides at least
                // 150. For example, 1200x900 stops at scale 4 (900/4/2 = 112), giving 300x225, and
                // every image gets a scale of at least 2.
                if(width_tmp/scale/2<REQUIRED_SIZE || height_tmp/scale/2<REQUIRED_SIZE)
                    break;
                scale*=2;
            }

            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
            drawable = new BitmapDrawable(bitmap);
        } catch (FileNotFoundException e) {}
        return drawable;
    }



}
