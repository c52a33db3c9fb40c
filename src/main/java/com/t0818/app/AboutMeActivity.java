/*
 * Builds the about screen: it binds the layout's views, wires a back button and a tap-to-dial
 * phone number, and then fills in the version, contact texts and optional address row from the
 * first substring of ContextData.domain that matches. All the work happens once in onCreate, and
 * it depends on ContextData.domain already being set.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syririo.apptuan.manage.TelManager;

public class AboutMeActivity extends Activity {
	/**
	 * Kept as fields so the domain branches at the end of onCreate can overwrite their layout
	 * texts.
	 */
	private TextView phone, qq, tip, version, address;
	private LinearLayout addrline;
	private ImageView lineaddr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, because Android rejects window features requested
		// after content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_aboutme);
		tip = (TextView) findViewById(R.id.aboutme_tip);
		phone = (TextView) findViewById(R.id.aboutme_phone);
		qq = (TextView) findViewById(R.id.aboutme_qq);
		version = (TextView) findViewById(R.id.aboutme_version);
		// The address row and its divider line are made visible only in some branches below;
		// otherwise they keep whatever visibility the layout gives them.
		addrline = (LinearLayout) findViewById(R.id.aboutme_lineaddress);
		lineaddr = (ImageView) findViewById(R.id.aboutme_addressline);
		address = (TextView) findViewById(R.id.aboutme_address);

		ImageView back = (ImageView) findViewById(R.id.aboutme_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutMeActivity.this.finish();
				// Slides this screen out to the right after finish; it must follow finish to
				// replace the default exit animation.
				AboutMeActivity.this.overridePendingTransition(R.anim.anim_stand,
						R.anim.slide_right_out);
			}
		});
		final TextView aboutme_phone = (TextView) findViewById(R.id.aboutme_phone);
		aboutme_phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read when the view is tapped, so it dials whatever number the branch
				// below has set.
				TelManager.dial(aboutme_phone.getText().toString(),
						AboutMeActivity.this);
			}
		});

		// 按站点地址显示各站专用信息
		if (ContextData.domain.contains("www.0750tuan")) {
			// Only the first matching branch runs. This one changes just the version and the
			// address row, and keeps the layout's other texts.
			version.setText("v2.3");
			addrline.setVisibility(View.VISIBLE);
			lineaddr.setVisibility(View.VISIBLE);
		} else if (ContextData.domain.contains("51")) {
			version.setText("v1.0");
			qq.setText("10000001");
			tip.setText("示例商城甲，快乐消费每一天");
			phone.setText("4000000001");
		} else if (ContextData.domain.contains("qufu")) {
			version.setText("v1.1");
			qq.setText("10000002");
			tip.setText("示例商城乙，快乐消费每一天");
			phone.setText("400-0000-002    0000002");

		} else if (ContextData.domain.contains("0477")) {
			version.setText("v2.3");
			qq.setText("10000003");
			tip.setText("示例商城丙，本地人自己的商城");
			phone.setText("0000-0000003");
		} else if (ContextData.domain.contains("tongrentuan")) {
			// This check must stay before the "ntuan" one, because "tongrentuan" contains "ntuan"
			// and would otherwise get that branch's texts.
			version.setText("v1.0");
			qq.setText("10000004");
			tip.setText("示例商城丁，发现本地最美生活！");
			phone.setText("0000-0000004");
			address.setText("示例市示例广场示例路1号");
			addrline.setVisibility(View.VISIBLE);
			lineaddr.setVisibility(View.VISIBLE);
		} else if (ContextData.domain.contains("ntuan")) {
			version.setText("v1.1");
			qq.setText("10000005");
			tip.setText("示例商城戊，买一次，赚一次");
			phone.setText("4000-00-0005  0000005");

		} else if (ContextData.domain.contains("0996")) {
			version.setText("v3.0");
			qq.setText("10000006");
			tip.setText("示例商城己   本地人自己的商城");
			phone.setText("0000-0000006");
			address.setText("示例市示例大厦对面示例广场");
			addrline.setVisibility(View.VISIBLE);
			lineaddr.setVisibility(View.VISIBLE);
		} else if (ContextData.domain.contains("0818")) {
			version.setText("v2.0");
			qq.setText("10000006");
			tip.setText("示例商城庚,本地人自己的商城");
			phone.setText("0000-0000007");
			address.setText("示例市示例区示例街示例大楼2楼3号");
			addrline.setVisibility(View.VISIBLE);
			lineaddr.setVisibility(View.VISIBLE);
		} else if (ContextData.domain.contains("njtctg")) {
			// If no branch matches, every view keeps its layout text and visibility.
			version.setText("v2.0");
			qq.setText("10000007 10000008");
			tip.setText("示例商城辛,本地人自己的商城网站");
			phone.setText("0000-0000008");
			address.setText("示例市示例路示例饭店1楼(示例餐厅楼下)");
			addrline.setVisibility(View.VISIBLE);
			lineaddr.setVisibility(View.VISIBLE);
		}

	}
}
