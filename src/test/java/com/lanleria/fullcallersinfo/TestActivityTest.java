package com.lanleria.fullcallersinfo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
	@Test
	public void showsTheNameOfTheTestNumber() {
		Phone.register();
		Phone.contact("Someone Else", "+79161234567", null);
		Phone.contact("Ivan Petrov", "+73833323753", null);
		Activity activity = Robolectric.setupActivity(TestActivity.class);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals("test:Ivan Petrov", ((TextView) content.getChildAt(0)).getText().toString());
	}
}
