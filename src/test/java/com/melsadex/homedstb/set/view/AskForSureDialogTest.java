/*
 * Checks that AskForSureDialog shows its message in alert_info, reports 1 for confirm and 0 for
 * cancel to its callback and then closes, and that setBtnVisiabled(true, false) hides only cancel.
 */
package com.melsadex.homedstb.set.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.melsadex.vgate.ui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** AskForSureDialog reports the button and closes. */
@RunWith(RobolectricTestRunner.class)
public class AskForSureDialogTest {

	@Test
	public void buttonsReportAndDismiss() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		List<Integer> got = new ArrayList<Integer>();
		// A fresh dialog is made each round, since a click closes the one shown.
		for (int id : new int[] {R.id.input_comfim, R.id.input_cancel}) {
			AskForSureDialog d = new AskForSureDialog(act, R.style.dialog, "Sure?");
			d.setCallback(got::add);
			d.show();
			assertEquals("Sure?", ((TextView) d.findViewById(R.id.alert_info)).getText().toString());
			d.findViewById(id).performClick();
			assertFalse(d.isShowing());
		}
		// The order follows the button loop: confirm first, then cancel.
		assertEquals(Arrays.asList(1, 0), got);

		AskForSureDialog d = new AskForSureDialog(act, R.style.dialog, "x");
		// The first argument controls confirm and the second controls cancel, as the asserts below
		// show.
		d.setBtnVisiabled(true, false);
		assertEquals(View.GONE, d.findViewById(R.id.input_cancel).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.input_comfim).getVisibility());
	}
}
