/*
 * Runs a three-page swipeable tutorial over a background image, with a logo sized from the display
 * width. onCreate loads the page titles and texts into static fields, which the static adapter
 * reads when the pager first asks for a page, so the loading must finish before the adapter is
 * attached. The next button and the back key both advance one page, and on the last page they
 * close the activity; next is hidden while the last page shows. onDestroy recycles the two image
 * bitmaps and clears the shared image loader.
 */
package de.Selnonia.Hilfe;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.JalbeTra.Urlaubsgruss.R;

import de.Selnonia.Selnonia;

public class StartTutorial extends FragmentActivity {	
    
    /**
     * Static so the static MyAdapter can reach them; they stay empty until onCreate fills them.
     */
    static String text1="";
    static String text2="";
    static String text3="";
    
    static String schritt1="";
    static String schritt2="";
    static String schritt3="";
    
    Button next;
    Button close;
    
    private ViewPager mPager;
    private MyAdapter mAdapter;
    
    ImageView logo;
    ImageView Back;
    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.learn);
	    
	    close = (Button)findViewById(R.id.close1);
	    close.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ende();
				
			}
		});
	    
	    next = (Button)findViewById(R.id.next1);
	    next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Index 2 is the last of the three pages from getCount; this check, the one in
				// onBackPressed and the one in onPageSelected must change together with it.
				if (mPager.getCurrentItem()!=2) {
					mPager.setCurrentItem(mPager.getCurrentItem()+1, true);
				}
				else
				{
					ende();
				}
				
			}
		});
	  	
		// Creating the adapter before the strings load is fine, since getItem only runs once the
		// pager receives the adapter further down.
		mAdapter = new MyAdapter(getSupportFragmentManager());

		
	    schritt1 = getApplicationContext().getResources().getString(R.string.helptitle_start1);
	    schritt2 = getApplicationContext().getResources().getString(R.string.helptitle_start2);
	    schritt3 = getApplicationContext().getResources().getString(R.string.helptitle_start_ep3);
	    text1 = getApplicationContext().getResources().getString(R.string.helpcontent_start1);
	    text2 = getApplicationContext().getResources().getString(R.string.helpcontent_start2);
	    text3 = getApplicationContext().getResources().getString(R.string.helpcontent_start_ep3);
		
		// The logo is half the display width with a 2:1 aspect; for example, a width of 1080 gives
		// a 540 by 270 box in the top left.
		float w = Selnonia.display_width/2;
		float h = w/2;
		
		 RelativeLayout.LayoutParams powlogo = new RelativeLayout.LayoutParams((int) w, (int) h);
		 powlogo.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		 powlogo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		 logo = (ImageView)findViewById(R.id.start_logo);
		 logo.setLayoutParams(powlogo);
		 Selnonia.myImageLoader.displayImage("drawable://" + R.drawable.powered_by_urli, logo);
		 
		 Back = (ImageView)findViewById(R.id.start_background);
		 Selnonia.myImageLoader.displayImage("drawable://" + R.drawable.start, Back);
		 
		 mPager = (ViewPager)findViewById(R.id.pager);
		 mPager.setAdapter(mAdapter);
		 
		 mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {			
			public void onPageSelected(int arg0) {
				
				// Hides next on the last page, which leaves close as the way out.
				if (mPager.getCurrentItem()==2) {
					next.setVisibility(View.GONE);
				}
				else
				{
					next.setVisibility(View.VISIBLE);
				}
				
			}
			
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back advances instead of leaving, so it closes the activity only on the last page.
		if (mPager.getCurrentItem()!=2) {
			mPager.setCurrentItem(mPager.getCurrentItem()+1, true);
		}
		else
		{
			ende();
		}
	}
	
	public void onDestroy() {
		if (logo !=null) {
			// The bitmap is recycled and the drawable cleared together, so the view never draws a
			// recycled bitmap.
			Drawable toRecycle = logo.getDrawable();
			if ((toRecycle != null) && (toRecycle instanceof BitmapDrawable))
				if (((BitmapDrawable)logo.getDrawable()).getBitmap() != null)
					((BitmapDrawable)logo.getDrawable()).getBitmap().recycle();
			logo.setImageDrawable(null);
		}
		
		if (Back !=null) {
			Drawable toRecycle = Back.getDrawable();
			if ((toRecycle != null) && (toRecycle instanceof BitmapDrawable))
				if (((BitmapDrawable)Back.getDrawable()).getBitmap() != null)
					((BitmapDrawable)Back.getDrawable()).getBitmap().recycle();
			Back.setImageDrawable(null);
		}
		
		System.gc();
		Selnonia.clearImageLoader();
		super.onDestroy();
	}
	
	public static class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			
			// Stays null for positions outside 0 to 2, which getCount keeps the pager from asking
			// for.
			Fragment fragment = null;
			
	        switch(position) { 
	        
	        case 0:
	        	fragment = new StartTutorialFragment(R.drawable.icon, schritt1, text1);
	           break;
	           
	        case 1:
	        	fragment = new StartTutorialFragment(R.drawable.icon, schritt2, text2);
	           break;
	           
	        case 2:
	        	fragment = new StartTutorialFragment(R.drawable.icon, schritt3, text3);
	           break;
	                   
	                    }
	        
			return fragment;
			
			
		}
	}
	
	
	public void ende()
	{
		finish();
		super.finish();	
	}
	
	
	
}
