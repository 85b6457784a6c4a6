/*
 * Runs one-time upgrade steps when the SDK starts. Each step whose version is above the last
 * version saved through Utils runs its named method by reflection, and then the current SDK
 * version is saved. The version and method arrays are paired by index and must have equal length.
 */
package vng.com.gtsdk.core.helper;

import android.content.Context;

import java.lang.reflect.Method;

import vng.com.gtsdk.GTSDK;

public class VersionControl {
	private static final String LAST_VERSION = "mto_latest_version";
	private static final String[] s_version = { 
        "1.0.0"
	};

	private static final String[] s_function = {
        "update_1_0_0"
	};

	private static Context mContext;

	public static final void START(Context pContext){
		mContext = pContext;
		String lv = Utils.loadString(LAST_VERSION);
		// A first run with nothing stored counts as "0.0.0", so every step runs.
		if(null==lv||lv.length()==0){
			lv = "0.0.0";
		}
		int len = s_version.length;
		if(len!=s_function.length){
			throw new RuntimeException("s_version and s_function are not same");
		}
		
		for(int i=0; i<len; i++){
			// Plain string comparison, not numeric: "0.10.0" sorts before "0.9.0". A step runs
			// when the stored version is lower than its version.
			if(lv.compareTo(s_version[i])<0){
				String m = s_function[i];
				try {
					Method method = VersionControl.class.getDeclaredMethod(m);
					// Steps are static and take no arguments, so they are invoked with a null
					// receiver. A failing step ends START before the version is saved, so the
					// steps run again at the next start.
					method.invoke(null);
				} catch (Exception e) {
					throw new RuntimeException(e.getMessage());
				}
			}
		}
		
		Utils.saveString(GTSDK.getVersion(), LAST_VERSION);
	}
	
	private static final void update_1_0_0(){
        // Reads the context stored by START, so it works only when START calls it.
        BaseVersionControl c = BaseVersionControl.create("vng.com.gtsdk.VersionControl.VersionControlAdapter");
        c.update_1_0_0(mContext);
    }

}
