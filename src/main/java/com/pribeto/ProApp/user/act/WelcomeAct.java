/*
 * Inflates every guide page at start and keeps it in pages, so the adapter only attaches and
 * detaches existing views. dots holds one ImageView per page in the ll row, and showDot repaints
 * them whenever the pager selects a page. The button that leaves the guide lives only on the last
 * page.
 */
package com.pribeto.ProApp.user.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseAct;
import com.pribeto.ProApp.main.MainActivity;

/**
 * 欢迎页: five guide pages with dots; the last page's button goes on to MainActivity, or back to AboutUsAct
 * when started from there (extra "AboutUsAct").
 */
public class WelcomeAct extends BaseAct {
	/**
	 * Adding a layout here adds both a page and a dot; the last entry's layout must contain
	 * jumpIntoAboutUs.
	 */
	private static final int[] PAGES = { R.layout.welcome1, R.layout.welcome2, R.layout.welcome3, R.layout.welcome4,
			R.layout.welcome5 };
	private View[] pages = new View[PAGES.length];
	private ImageView[] dots = new ImageView[PAGES.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_page_fragment);
		ViewPager viewPager = (ViewPager) findViewById(R.id.welcomePageViewPaper);
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		for (int i = 0; i < PAGES.length; i++) {
			pages[i] = View.inflate(this, PAGES[i], null);
			dots[i] = new ImageView(this);
			// Padding is in pixels and spaces the dots apart horizontally.
			dots[i].setPadding(8, 0, 8, 0);
			ll.addView(dots[i]);
		}
		// Marks the first dot before any page change, because onPageSelected does not fire for the
		// starting page.
		showDot(0);
		pages[PAGES.length - 1].findViewById(R.id.jumpIntoAboutUs).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without the "AboutUsAct" extra MainActivity is started first; with it, finishing
				// alone returns to the caller.
				if (getIntent().getStringExtra("AboutUsAct") == null) {
					startActivity(new Intent(WelcomeAct.this, MainActivity.class));
				}
				finish();
				overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
			}
		});
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns each page view as its own key, so an identity check is
				// enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The view is only detached; pages still holds it for when the pager scrolls back.
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
	}

	private void showDot(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == position ? R.drawable.dot_green : R.drawable.dot_gray);
		}
	}
}
