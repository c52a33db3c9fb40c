/*
 * Callback interface that receives a single ZoneModel result.
 */
package com.syririo.apptuan.interf;

import com.syririo.apptuan.model.ZoneModel;

public interface ZoneCallBack {
	public void zoneCallBack(ZoneModel zone);
}
