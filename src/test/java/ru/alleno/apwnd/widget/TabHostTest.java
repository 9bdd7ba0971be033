package ru.alleno.apwnd.widget;

import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.alleno.apwnd.R;

@RunWith(RobolectricTestRunner.class)
public class TabHostTest {

	static class Page extends TabHost.TabBase {
		final View content;

		Page(Context context) {
			content = new View(context);
		}

		@Override
		public View getTabContent() {
			return content;
		}

		@Override
		public ViewGroup getSwipingPage() {
			return null;
		}

		@Override
		protected View newTabIndicator() {
			return new View(content.getContext());
		}
	}

	@Test
	public void removingTheCurrentTabShowsTheNextOne() {
		Context context = RuntimeEnvironment.getApplication();
		TabHost host = new TabHost(context);
		FrameLayout layout = new FrameLayout(context);
		FrameLayout content = new FrameLayout(context);
		content.setId(R.id.tab_content);
		layout.addView(content);
		host.addView(layout);
		Page first = new Page(context), second = new Page(context);
		host.addTab(first);
		host.addTab(second);

		host.removeTab(first);

		assertSame(second.content, content.getChildAt(0));
	}
}
