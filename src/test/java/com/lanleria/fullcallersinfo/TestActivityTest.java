/*
 * Checks TestActivity under Robolectric against contacts seeded through Phone. The first test
 * reads the label the activity puts as the first child of its content view. The second calls the
 * activity's fetchContent directly for a different number and reads the matched name from the
 * returned map.
 */
package com.lanleria.fullcallersinfo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanleria.fullcallersinfo.content.fetcher.CallerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
	@Test
	public void showsTheNameOfTheTestNumber() {
		Phone.register();
		// This contact is added first, yet the expected label names the later one, so the activity
		// must choose by number rather than take the first row.
		Phone.contact("Someone Else", "+79161234567", null);
		Phone.contact("Ivan Petrov", "+73833323753", null);
		Activity activity = Robolectric.setupActivity(TestActivity.class);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals("test:Ivan Petrov", ((TextView) content.getChildAt(0)).getText().toString());
	}

	@Test
	public void startsWithoutAContactForTheTestNumberAndFetchContentFindsAContactByNumber() {
		Phone.register();
		Phone.contact("Someone Else", "+79161234567", null);
		TestActivity activity = Robolectric.setupActivity(TestActivity.class);
		// fetchContent is called on the running activity, which also serves as the Context; the
		// map carries the matched name under "personName".
		Map<String, Object> found = activity.fetchContent(activity, new CallerInfo("+79161234567"));
		assertEquals("Someone Else", found.get("personName"));
	}
}
