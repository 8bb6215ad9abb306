/*
 * Left-hand menu: a RadioGroup whose initially checked child is selectedIndex, with badges on the
 * about-us and settings entries. The host supplies the checked-change listener and drives the
 * badges through updateBadge, keyed by MenuItem. Both updateBadge and setSelectedIndex depend on
 * initViews having created the views.
 */
package com.PelbeVan.print.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.base.BaseFragment;
import com.mivonia.view.BadgeView;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.main_left_fragment)
public class MainLeftFragment extends BaseFragment {

	public enum MenuItem {
		文字编辑, 图片编辑,小票编辑, 外卖设置, 打印设置, 我的设置,条码编辑,关于我们,日历钱包
	}

	/**
	 * Must be set through setCheckedChangeListener before initViews, which attaches it once; a
	 * later set only replaces the field.
	 */
	RadioGroup.OnCheckedChangeListener checkedChangeListener;
	private ImageView menuLogo;
	private RadioGroup menuGroup;
	private TextView aboutUsTips;
	private TextView settingsTips;
	private BadgeView aboutUsBadge,settingsBadge;
	private int selectedIndex = 0;

	@Override
	      public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	  setLayoutResId(R.layout.main_left_fragment);
	 }
 
	@Override
	public void initViews(){
		menuGroup = (RadioGroup) findView(R.id.radioGroup);
		// selectedIndex counts RadioGroup children, so it has to be a valid child index holding a
		// RadioButton.
		RadioButton tabView = (RadioButton) menuGroup.getChildAt(selectedIndex);
		tabView.setChecked(true);//选中
		menuGroup.setOnCheckedChangeListener(checkedChangeListener);

		aboutUsTips = (TextView) findView(R.id.tips8);
		aboutUsBadge = new BadgeView(appContext,aboutUsTips);
		aboutUsBadge.setBadgeMargin(2);

		settingsTips = (TextView) findView(R.id.tips6);
		settingsBadge = new BadgeView(appContext,settingsTips);
		settingsBadge.setBadgeMargin(2);

		menuLogo = (ImageView) findView(R.id.menuLogo);
 		menuLogo.setOnClickListener(new View.OnClickListener() { //logo
	    @Override
	    public void onClick(View v) {

	     }
      }); 
	}

   @Override
   public void onResume() {
       	super.onResume();
   }

    public void updateBadge(MainLeftFragment.MenuItem menuItem,int iNum){
		// Only 关于我们 and 我的设置 have badges; any other item is ignored. A count of zero or less
		// clears and hides the badge.
		switch (menuItem){
			case 关于我们:
				if(iNum>0){
					aboutUsBadge.setText(iNum+"");
					aboutUsBadge.show();
				}else{
					aboutUsBadge.setText("");
					aboutUsBadge.hide();
				}
			break;

			case 我的设置:
				if(iNum>0){
					settingsBadge.setText(iNum+"");
					settingsBadge.show();
				}else{
					settingsBadge.setText("");
					settingsBadge.hide();
				}
				break;
		}

	}

 
	public void setCheckedChangeListener(RadioGroup.OnCheckedChangeListener checkedChangeListener) {
		this.checkedChangeListener = checkedChangeListener;
	}

 
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		// Checking the child fires the group's listener when the checked id changes.
		RadioButton tabView =  (RadioButton)menuGroup.getChildAt(this.selectedIndex);
		tabView.setChecked(true);//选中
	}
 
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
}
