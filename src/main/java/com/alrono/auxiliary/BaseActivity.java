/*
 * Base for the auxiliary screens: subclasses implement onClick and set result, and finish() hands
 * result back to the caller, defaulting to RESULT_CANCELED when no choice was made.
 */
package com.alrono.auxiliary;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

public abstract class BaseActivity extends Activity implements View.OnClickListener {

	protected static final String EXTRA_TITLE = "RecommendActivity.title";
	protected static final String EXTRA_DESC = "RecommendActivity.desc";

	protected Button nextTime;
	protected int result = Auxiliary.RESULT_CANCELED;

	@Override
	public abstract void onClick(View v);

	@Override
	public void finish() {
		setResult(result);
		super.finish();
	}
}
