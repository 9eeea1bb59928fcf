/*
 * Base fragment that holds shared AppData and LibFile references; subclasses fill them by calling
 * initData while attached, since both come from getActivity().
 */
package com.obvenix.android;

import android.support.v4.app.Fragment;
import android.view.View;

import com.obvenix.android.mode.AppData;
import com.obvenix.android.util.LibFile;

public class FragmentBase extends Fragment {

	protected AppData					appData;
	protected LibFile							libFile;
	protected View								view;

	protected void initData() {
		appData = AppData.getInstance(getActivity());
		libFile = LibFile.getInstance(getActivity());
	}
}
