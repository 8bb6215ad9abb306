/*
 * Image source page with a tab row: the local button opens SelectorImageActivity for a result, and
 * the circle and cloud tabs swap two child fragments in frameLayout. The child fragments are made
 * once in onCreate and reused, shown or hidden rather than recreated. initViews puts the cloud
 * fragment in first and records it as current, which switchFragment needs before it can hide
 * anything.
 */
package com.PelbeVan.print.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.PelbeVan.print.R;
import com.PelbeVan.print.activity.SelectorImageActivity;
import com.PelbeVan.print.base.BaseFragment;
import com.PelbeVan.print.image.CloudImageFragment;
import com.PelbeVan.print.image.MyImagesFragment;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.editor_source_material_fragment)
public class SourceMaterialFragment extends BaseFragment {

 
	private RadioGroup sourceRadioGroup;
	private RadioButton localRadioButton;
	/**
	 * Index of the tab to check: 2 matches the cloud tab and 1 the circle tab, while 0 is the
	 * local button, which is never stored as the selection.
	 */
	private int selectedIndex = 2;
 
	private MyImagesFragment circleFragment;
	private CloudImageFragment cloudFragment;


	private View.OnClickListener localClickListener= new View.OnClickListener(){
		@Override
		public void onClick(final View view) {
			switch (view.getId()) {
				case R.id.local:
					openImageSelector();
					// Clicking the local button also checks it, which the change listener ignores.
					// Re-checking the stored tab puts the selection back, and switchFragment does
					// nothing because that fragment is still current.
					RadioButton tabView = (RadioButton) sourceRadioGroup.getChildAt(selectedIndex);
		 			tabView.setChecked(true);//选中
					break;
 			}
		}
	};

	@Override
    	   public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutResId(R.layout.editor_source_material_fragment);
		circleFragment = new MyImagesFragment();
 		cloudFragment = new CloudImageFragment();

    }
     
  
   @Override
   public void initViews(){ 
	    sourceRadioGroup = (RadioGroup) findView(R.id.radioGroup);
	    // The change listener is attached afterwards, so this check does not trigger a fragment
	    // switch.
	    RadioButton tabView = (RadioButton) sourceRadioGroup.getChildAt(selectedIndex);
 	    tabView.setChecked(true);//选中
 	   localRadioButton = (RadioButton)  sourceRadioGroup.getChildAt(0);
	   localRadioButton.setOnClickListener(localClickListener);

 	    sourceRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
		 @Override
		 public void onCheckedChanged(RadioGroup group, int checkedId) {
  			    switch (checkedId) {
	 			            case R.id.circle: //我的空间
	 				             switchFragment(circleFragment);
	 				             selectedIndex = 1;
		 			              break; 
                            case R.id.cloud: //上传
		                         switchFragment(cloudFragment);
		 			             selectedIndex = 2;
		 			            break; 
                      default:
                       break;
              }

		 }
	  });
 
	   FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
 
        // replace is used here instead of switchFragment because currentFragment is still null at
        // this point.
        transaction.replace(R.id.frameLayout, cloudFragment);
  	   transaction.commit();
   		currentFragment = cloudFragment;
   }


	private void openImageSelector(){
		Intent _intent = new Intent(appContext, SelectorImageActivity.class);
		_intent.putExtra(SelectorImageActivity.EXTRA_START_TYPE, SelectorImageActivity.TYPE_PREVIEW);
		// Started with request code 10 from the fragment, so the result comes back to this
		// fragment.
		startActivityForResult(_intent, 10);
	}

	private BaseFragment currentFragment = null;
	public void switchFragment(BaseFragment baseFragment){
		if (currentFragment != baseFragment) {
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			// A fragment not yet added is added to the container; later switches only show it,
			// which keeps its state.
			if (!baseFragment.isAdded()) {

			 transaction.hide(currentFragment).add(R.id.frameLayout, baseFragment).commit();
			 }else {
			  	 transaction.hide(currentFragment).show(baseFragment).commit();
			 }
			currentFragment = baseFragment;
		}
  	}


 }
