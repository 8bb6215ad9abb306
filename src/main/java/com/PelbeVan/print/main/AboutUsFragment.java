/*
 * Builds the about page: initViews binds each entry to one shared click listener, creates the two
 * badges and asks QuestionService for the unread feedback count. Entries open activities, a call
 * confirmation dialog, or the feedback screen after the feedback badge is cleared. The
 * notification badge count comes from the shared static MessageDao and is recounted on resume and
 * whenever the fragment is shown again. Both feedback paths send the com.PelbeVan.print.message
 * broadcast after changing the badge, and getBadgeCount can only read the feedback number once
 * initViews has run.
 */
package com.PelbeVan.print.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.activity.CompanyIntroductionActivity;
import com.PelbeVan.print.activity.FeedbackActivity;
import com.PelbeVan.print.activity.NotificationMessageListActivity;
import com.PelbeVan.print.activity.ShoppingCartActivity;
import com.PelbeVan.print.activity.TroubleshootingActivity;
import com.PelbeVan.print.base.BaseFragment;
import com.PelbeVan.print.bean.MyMessage;
import com.PelbeVan.print.dao.MessageDao;
import com.PelbeVan.print.service2.QuestionService;
import com.PelbeVan.print.service2.BaseService.Callback;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.core.BaseApplication;
import com.mivonia.view.BadgeView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * About-us page. It shows the version name and unread badges for notification messages and
 * feedback, and getBadgeCount reports the combined unread total.
 */
@ContentView(R.layout.editor_aboutus_fragment)
public class AboutUsFragment extends BaseFragment {

	private TextView troubleshootingView; //常见问题
	private TextView telephoneView; //联系电话
	private TextView companyIntroductionView; //公司介绍
	private TextView shoppingCartView; //购物车
	private TextView notificationMessageView; //通知消息
	private TextView feedbackView; //意见反馈
	private TextView versionCodeView; //版本号
	@ViewInject(R.id.logo)
	private ImageView logo;

	/**
	 * notificationBadge shows the local unread message count. feedbackBadge's text holds the
	 * server's unread feedback count, and getBadgeCount parses that text back into a number.
	 */
	private BadgeView notificationBadge,feedbackBadge;

	/**
	 * One listener serves every entry and dispatches on the view id; an id without a case does
	 * nothing.
	 */
	private View.OnClickListener clickListener= new View.OnClickListener(){
		@Override
		public void onClick(final View view) {
    	  Intent _intent = null;
		  switch (view.getId()) {
			  case R.id.troubleshooting: //常见问题
				  _intent = new Intent(appContext,TroubleshootingActivity.class);
				  startActivity(_intent);
				  break;
			  case R.id.telephone:  //联系电话
				  showCallDialog();
				  break;
			  case R.id.notificationMessage: //通知消息
				  _intent = new Intent(appContext,NotificationMessageListActivity.class);
				  startActivity(_intent);
				  break;
			  case R.id.shoppingCart:  //购物车
				  _intent = new Intent(appContext,ShoppingCartActivity.class);
				  startActivity(_intent);
				  break;
			  case R.id.companyIntroduction:  //公司介绍
				  _intent = new Intent(appContext,CompanyIntroductionActivity.class);
				  startActivity(_intent);
				  break;
			  case R.id.feedback:	//意见反馈
			      // Reset the text to "0" before broadcasting, because getBadgeCount parses this
			      // text; anything recounting on the broadcast then sees no unread feedback.
			      feedbackBadge.setText("0");
				  feedbackBadge.hide();
				  _intent = new Intent("com.PelbeVan.print.message");
				  appContext.sendBroadcast(_intent);
   			      openFeedback();
				  break;
			  case R.id.logo:
				   logoClickCount++;
				  break;
		  }
	}
   };

    private int logoClickCount = 1;

   @Override
   public void onCreate(Bundle savedInstanceState) {
    	  super.onCreate(savedInstanceState);
      	  setLayoutResId(R.layout.editor_aboutus_fragment);
   }
 
   /**
	 * fragment与activity产生关联时调用
	 */
    @Override
    public void onAttach(Context context) {
    	super.onAttach(context);
     }
 
 
	 /**
	 * 视图初始化
	 */
   @Override
   public void initViews(){
		troubleshootingView = (TextView) findView(R.id.troubleshooting);
		troubleshootingView.setOnClickListener(clickListener);
		telephoneView = (TextView) findView(R.id.telephone);
		telephoneView.setOnClickListener(clickListener);
		companyIntroductionView = (TextView) findView(R.id.companyIntroduction);
		companyIntroductionView.setOnClickListener(clickListener);
		shoppingCartView = (TextView) findView(R.id.shoppingCart);
		shoppingCartView.setOnClickListener(clickListener);
		notificationMessageView = (TextView) findView(R.id.notificationMessage);
		notificationMessageView.setOnClickListener(clickListener);
		feedbackView = (TextView) findView(R.id.feedback);
		feedbackView.setOnClickListener(clickListener);
		logo.setOnClickListener(clickListener);
		versionCodeView = (TextView) findView(R.id.versionCode);
		// The cast needs the application object to be a BaseApplication; any other application
		// class throws ClassCastException here.
		BaseApplication baseApplication = (BaseApplication) appContext.getApplicationContext();
		versionCodeView.setText(baseApplication.getVersionName());
		// The badges are created before the unread request is made, so its callback has a badge to
		// update.
		initBadges();
		QuestionService _questionService = new QuestionService(appContext, handler);
		// The count arrives through the callback. Until then feedbackBadge keeps the "0" set by
		// initBadges, so getBadgeCount adds nothing for feedback. A failure leaves the badge as it
		// was.
		_questionService.getUnreadCount(currentUser, new Callback<Integer>() {
			@Override
			public void onSuccess(Integer result) {
				// A null, zero or negative result hides the badge and stores "0", so getBadgeCount
				// still parses a number.
				if(null!=result && result>0) {
					feedbackBadge.setText(result+"");
					feedbackBadge.show();
				}else{
					feedbackBadge.setText("0");
					feedbackBadge.hide();
				}
				// The broadcast goes out for every successful result, zero included.
				Intent _intent = new Intent("com.PelbeVan.print.message");
				appContext.sendBroadcast(_intent);
			}

			@Override
			public void onFailure(ResultDesc result) {

			}
		});
   }

	private void initBadges() {
		notificationBadge = new BadgeView(appContext,notificationMessageView);
		feedbackBadge = new BadgeView(appContext,feedbackView);
		// Starting at "0" keeps the parse in getBadgeCount valid before any server count arrives.
		feedbackBadge.setText("0");
	}

	private void showCallDialog(){
		// Nothing is dialed until the positive button is pressed; the negative button has no
		// listener and only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
		builder.setTitle("提示");
		builder.setMessage("是否拨打: "+phoneNumber);
		builder.setPositiveButton(R.string.define, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialPhone();
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	private final String phoneNumber="000-000-0000";

	private void dialPhone(){
		Intent intent = new Intent();
		// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
		// the user, so no call permission is used.
		intent.setAction(Intent.ACTION_DIAL) ;
		intent.setData(Uri.parse("tel:"+phoneNumber));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

 
   /**
    * fragment重新回到前台
    */
   @Override
   public void onResume() {
    	  super.onResume();
      	  // Recounts unread messages each time the fragment returns to the foreground.
      	  refreshData();
    }
    

   @Override
   public void onHiddenChanged(boolean hidden) {
    	  super.onHiddenChanged(hidden);
    	  //当Fragment显示的时候才去刷新数据
    	  if (!hidden) {
        		refreshData();
    	  }
   }
   
   /**
    * Returns an unread total: local unread messages plus the feedback badge number,
    * e.g. 3 messages and badge "2" give 5. Before initViews creates the badges it returns 0, even
    * with unread messages. Unparsable badge text is logged and counted as 0.
    */
   @Override
   public int getBadgeCount(){
		// Unread messages are counted for a receive ID equal to the current user's id as text.
		MyMessage _message = new MyMessage();
		_message.setReceiveID(currentUser.getId()+"");
		int unreadMessages = messageManager.countUnreadMessages(_message);
		int unreadFeedback=0;
		try{
			if(null==feedbackBadge){
				return 0;
			}else{
				unreadFeedback = Integer.parseInt(feedbackBadge.getText().toString());
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return unreadMessages+unreadFeedback;
   }

   @Override
   public void refreshData(){
	   	MyMessage _message = new MyMessage();
		_message.setReceiveID(currentUser.getId()+"");

	    int iNum = messageManager.countUnreadMessages(_message);
		// notificationBadge exists only after initViews; before that the count is computed but not
		// shown.
		if(notificationBadge!=null) {
			if (iNum > 0) {
				notificationBadge.setText(iNum + "");
				notificationBadge.show();
			} else {
				// A count of zero or less clears the text and hides the badge.
				notificationBadge.setText("");
				notificationBadge.hide();
			}
		}

   }
  
	/**
	 * 意见反馈
	 */
	private void openFeedback(){
	    Intent _intent = new Intent(appContext,FeedbackActivity.class);
	    startActivity(_intent);
	}

	/**
	 * Static, so every instance shares one DAO; each constructor call replaces it with a new one
	 * built on MainActivity.appContext.
	 */
	private static MessageDao messageManager;
   
   public AboutUsFragment(){
		messageManager = new MessageDao(MainActivity.appContext);
   }
}
