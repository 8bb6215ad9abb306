/*
 * Settings page: initViews binds six entries to one click listener and shows the settings badge
 * only while the new-settings tip flag is set. Entries open activities, an external purchase page,
 * or a logout confirmation. Logging out clears the stored login user, starts LoginActivity and
 * finishes the host activity. getBadgeCount reads the flag rather than the badge view, so it also
 * works before initViews.
 */
package com.PelbeVan.print.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.activity.ChangePasswordActivity;
import com.PelbeVan.print.activity.HelpActivity;
import com.PelbeVan.print.activity.LoginActivity;
import com.PelbeVan.print.activity.NoviceActivity;
import com.PelbeVan.print.activity.SettingsActivity;
import com.PelbeVan.print.base.BaseFragment;
import com.mivonia.view.BadgeView;

import org.xutils.view.annotation.ContentView;

/**
 * Settings page. The settings badge is driven by userHelper.isNewSettingsTips, and getBadgeCount
 * reports that badge's count.
 */
@ContentView(R.layout.editor_settings_fragment)
public class SettingsFragment extends BaseFragment {

   private TextView securityView;
   private TextView helpFeedbackView;
   private TextView noviceView; //新手教程
   private TextView exitLoginView; //退出登陆
   private TextView settingsView; //设置
   private ImageView settingsBuyView;
   private BadgeView settingsBadge;

   /**
    * Ids without a case fall to default and do nothing.
    */
   private View.OnClickListener clickListener= new View.OnClickListener(){
 		@Override
   		public void onClick(final View view) {
    	  Intent _intent = null;
		  switch (view.getId()) {
 			  case R.id.security: //安全   
 	         	    _intent = new Intent(appContext,ChangePasswordActivity.class);
 	    	        startActivity(_intent);            
				    break;
			  case R.id.helpFeedback: //帮助   
				  _intent = new Intent(appContext,HelpActivity.class);
				  startActivity(_intent);
				  break;
			  case R.id.novice: //新手教程
				  _intent = new Intent(appContext,NoviceActivity.class);
				  startActivity(_intent);
				  break;
			  case R.id.exitLogin: //退出登录
                  showLogoutDialog();         
	              break;
			  case R.id.settings:  //设置
                  _intent = new Intent(appContext,SettingsActivity.class);
                  startActivity(_intent);
				  // Hides only this badge. isNewSettingsTips is not changed here, so getBadgeCount
				  // still returns 1 and the next initViews shows the badge again.
				  settingsBadge.hide();
                  break;
			  case R.id.settingsBuy:
				  _intent = new Intent();
 				  _intent.setAction(Intent.ACTION_VIEW);
 				  // The purchase address comes from a string resource and is opened with
 				  // ACTION_VIEW, so whichever app handles it shows the page.
 				  _intent.setData(Uri.parse(getString(R.string.url_settings_buy)));
				  startActivity(_intent);
				  break;
			  default:
				   break;
		  }
	}
  };

 @Override
 public void onCreate(Bundle savedInstanceState) {
    	  super.onCreate(savedInstanceState);
      	  setLayoutResId(R.layout.editor_settings_fragment );
 }
   	 
	 /**
	 * 视图初始化
	 */
    @Override
    public void initViews(){ 
  		securityView = (TextView) findView(R.id.security);
  		securityView.setOnClickListener(clickListener);
  		helpFeedbackView = (TextView) findView(R.id.helpFeedback);
  		helpFeedbackView.setOnClickListener(clickListener);
  		noviceView = (TextView) findView(R.id.novice);
  		noviceView.setOnClickListener(clickListener);
  		exitLoginView = (TextView) findView(R.id.exitLogin);
  		exitLoginView.setOnClickListener(clickListener);
		settingsBuyView = (ImageView) findView(R.id.settingsBuy);
		settingsBuyView.setOnClickListener(clickListener);
		settingsView = (TextView) findView(R.id.settings);
		settingsView.setOnClickListener(clickListener);

  		settingsBadge = new BadgeView(appContext,settingsView);
  		// The text is always "1", matching the count getBadgeCount returns while the tip is new.
  		settingsBadge.setText("1");
		// The flag is read once per initViews; a later change to it is not shown until the views
		// are built again.
		if(userHelper.isNewSettingsTips()){
  			settingsBadge.show();
		}else{
			settingsBadge.hide();
		}
	}


	/**
	 * Cancelling does nothing; only the positive button logs out.
	 */
	public void showLogoutDialog(){
		new AlertDialog.Builder(appContext).setIcon(R.drawable.ic_exit)
				.setTitle("提示")
				.setMessage("确定要退出登录吗?")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int whichButton)
							{
								// Passing null clears the stored login user before LoginActivity
								// starts; finish then removes the host activity, so Back does not
								// return to it.
								userHelper.setLoginUserInfo(null);
								Intent _intent = new Intent(appContext,LoginActivity.class);
								startActivity(_intent);
								getActivity().finish();
							}
						}).setNegativeButton("取消", null).create().show();
	}

   @Override
   public int getBadgeCount(){
	   if(userHelper.isNewSettingsTips())return 1;
	   else
          return 0;
	}

  @Override
  public void onResume() {
     	super.onResume();
   }

 
}
