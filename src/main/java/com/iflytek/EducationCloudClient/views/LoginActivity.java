/*
 * Drives the login screen: it fills the account and password fields from accounts saved in the
 * private "userinfo" preferences, sends the entered credentials to the portal login API, and on
 * success stores them and opens a home page picked by the user's role. Network replies arrive on
 * the HTTP client's callbacks and go through the Handler callback or direct UI calls. On creation
 * it also queries the version API, and when a newer build is offered it shows a forced or optional
 * update dialog. Accepting the update starts a background thread that downloads the package,
 * reports progress to mHandler and finally opens the system installer.
 */
package com.iflytek.EducationCloudClient.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.adapter.LoginUserListAdapter;
import com.iflytek.EducationCloudClient.common.BaseActivity;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.models.LoginInfo;
import com.iflytek.EducationCloudClient.models.LoginUserListInfo;
import com.iflytek.EducationCloudClient.models.UpdateModel;
import com.iflytek.EducationCloudClient.models.UserInfo;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.JsonUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @function 登录界面
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
	private EduApplication app;
	private Button loginBtn;
	private EditText name;
	private EditText passwd;
	private CheckBox showList;
	private Handler handler;
	/**
	 * Message code that the login callback posts so that the result is handled in handleMessage.
	 */
	private final static int GET_LOGIN_INFO = 1;
	private UserInfo userInfo;
	/**
	 * One entry per saved account, built from the preferences by getUserList. The dropdown adapter
	 * shows this list and the delete callback edits it in place.
	 */
	private ArrayList<LoginUserListInfo> userListInfos = new ArrayList<LoginUserListInfo>();
	private LoginUserListAdapter adapter;
	private ImageView passwdDelete;
	private ImageView nameDelete;
	private ListView listView;
	private TextView textView;
	/**
	 * Each saved account is one preference entry, keyed by account name with the password as its
	 * value (see saveInfo and getUserList).
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences sharedPreferences;
	/**
	 * The raw map returned by getAll. After getUserList it has as many entries as userListInfos,
	 * so onCreate uses its size to index the list.
	 */
	private HashMap<String, String> userInfoList;
	private InputMethodManager manager;
	private RelativeLayout layoutWocao;
	private LoginInfo loginInfo;
	private AsyncHttpClient client;
	private static final String DES_KEY = "DES_KEY_PLACEHOLDER";
	private InputMethodManager imm;
	
	/**
	 * Update dialog built once in viewInit. Its button row and its progress row are swapped by
	 * toggling visibility.
	 */
	private Dialog uploadDialog;
	private LinearLayout uploadLayoutButton;
	private LinearLayout uploadLayoutProgress;
	private TextView uploadTitle;
	private TextView uploadContent;
	private Button uploadButtonLeft;
	private Button uploadButtonRight;
	private ProgressBar uploadProgress;
	private TextView uploadPercent;
	/**
	 * Holds the remote version info and the download counters that mHandler updates.
	 */
	private UpdateModel update;

	/**
	 * Callback the dropdown adapter calls with the row position when a saved account is deleted.
	 */
	public interface deleteListener {
		public void delete(int position);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views must be bound by viewInit before the delete icons are shown or hidden and
		// before the saved account is filled in below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		viewInit();
		app = (EduApplication) getApplicationContext();
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		client = app.getClient( );
		// 获得sharedPreference用户信息文件
		sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if ("".equals(name.getText().toString())) {
			nameDelete.setVisibility(View.GONE);
		} else {
			nameDelete.setVisibility(View.VISIBLE);
		}
		if ("".equals(passwd.getText().toString())) {
			passwdDelete.setVisibility(View.GONE);
		} else {
			passwdDelete.setVisibility(View.VISIBLE);
		}
		// Loads the saved accounts. The adapter and the prefill exist only when at least one
		// account was found, so the dropdown is never given a null adapter while it has rows.
		getUserList();
		if (userListInfos.size() != 0) {
			adapter = new LoginUserListAdapter(this, userListInfos);
			adapter.setDeleteListener( new deleteListener( ) {

				@Override
				public void delete( int position ) {
					editor.remove(userListInfos.get( position ).getName());
					editor.commit();
					if(userListInfos.get( position ).getName().equals( name.getText().toString( ))){
						name.setText( "" );
					}
					userListInfos.remove( position );
					adapter.notifyDataSetChanged( );
					if(userListInfos.size() == 0){
						listView.setVisibility( View.GONE );
						showList.setChecked( false );
					}
				}
			});
			// Prefills the last entry in the map's iteration order. Name must be set before
			// password, because each change to the name clears the password field.
			name.setText(userListInfos.get(userInfoList.size() - 1).getName());
			passwd.setText(userListInfos.get(userInfoList.size() - 1).getPasswd());
		}
		
		// 检查版本更新
		update = new UpdateModel( );
		String url = "http://edu-portal.example/SNS/index.php?app=api&mod=Version&act=update";
		// Version check. The reply must hold Url, MustUpdate, VersionName and VersionCode; a
		// missing key throws and is reported as a failure toast.
		client.get(url, null, new TextHttpResponseHandler( ) {
			@Override
			public void onFailure( int statusCode, Header[] headers,
					String responseString, Throwable throwable ) {
				ToastUtil.showErrorToast(LoginActivity.this, "获取更新信息失败");
			}

			@Override
			public void onSuccess( int statusCode, Header[] headers,
					String responseString ) {
				try {
					Log.e("responseString", responseString);
					JSONObject json = new JSONObject( responseString );
					// 获取更新包地址
					update.setUrl( json.getString( "Url" ) );
					// 获取更新方式
					update.setMustUpdate( json.getInt( "MustUpdate" ) );
					// 获取版本号
					update.setVersionName( json.getString( "VersionName" ) );
					// 获取版本号（内部识别号）
					update.setVersionCode( json.getInt( "VersionCode" ) );
					// 获取本地版本号（versionCode）
					try {
						update.setLocalVersionCode( getPackageManager( ).getPackageInfo( "com.iflytek.EducationCloudClient", 0 ).versionCode );
					} catch ( PackageManager.NameNotFoundException e ) {
						Log.e( "获取versionCode失败", e.getMessage( ) );
					}
					// 获取本地版本号（versionName）
					try {
						update.setLocalVersionName( getPackageManager( ).getPackageInfo( "com.iflytek.EducationCloudClient", 0 ).versionName );
					} catch ( PackageManager.NameNotFoundException e ) {
						Log.e( "获取versionName失败", e.getMessage( ) );
					}

					// A dialog appears only when the remote VersionCode is greater than the
					// installed one. MustUpdate 1 makes the dialog forced and 0 makes it optional;
					// any other value, or a code that is not newer, shows nothing.
					if ( update.getVersionCode( ) > update.getLocalVersionCode( ) && update.getMustUpdate( ) == 1 ) {
						uploadLayoutButton.setVisibility( View.VISIBLE );
						uploadLayoutProgress.setVisibility( View.GONE );
						doNewVersionUpdate(true );
					} else if ( update.getVersionCode( ) > update.getLocalVersionCode( ) && update.getMustUpdate( ) == 0 ) {
						uploadLayoutButton.setVisibility( View.VISIBLE );
						uploadLayoutProgress.setVisibility( View.GONE );
						doNewVersionUpdate(false );
					}
				} catch ( Exception e ) {
					Log.e( "登录结果解析异常", e.toString( ) );
					ToastUtil.showErrorToast(LoginActivity.this, "获取更新信息失败");
				}
			}
		} );

	}

	/**
	 * Binds the views and registers listeners. It also builds the update dialog up front so that
	 * the version callback can show it at any time.
	 */
	private void viewInit( ) {
		loginBtn = ( Button ) findViewById( R.id.login_button_login );
		loginBtn.setOnClickListener( this );
		showList = ( CheckBox ) findViewById( R.id.login_editext_check_more );
		showList.setOnClickListener( this );
		name = ( EditText ) findViewById( R.id.login_editext_name );
		passwd = ( EditText ) findViewById( R.id.login_editext_passwd );
		handler = new Handler( this );
		passwdDelete = ( ImageView ) findViewById( R.id.login_passwd_image_delete );
		passwdDelete.setOnClickListener( this );
		nameDelete = ( ImageView ) findViewById( R.id.login_image_delete );
		nameDelete.setOnClickListener( this );
		listView = ( ListView ) findViewById( R.id.login_list_name );
		textView = ( TextView ) findViewById( R.id.login_text_no );
		layoutWocao = ( RelativeLayout ) findViewById( R.id.login_wocao );
		layoutWocao.setOnClickListener( this );
		// Shows the name clear icon only while there is text. Any edit to the name also empties
		// the password, so a saved password never stays under a different account name.
		name.addTextChangedListener( new TextWatcher( ) {

			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
				System.out.println( "beforeTextChanged:" + start + ":" + count + ":" + after );
			}

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count ) {
				System.out.println( "onTextChanged:" + start + ":" + before + ":" + count );

			}

			@Override
			public void afterTextChanged( Editable s ) {
				if ( s.toString( ).equals( "" ) ) {
					if ( nameDelete.getVisibility( ) == View.VISIBLE ) {
						nameDelete.setVisibility( View.GONE );
					}
				} else {
					if ( nameDelete.getVisibility( ) == View.GONE ) {
						nameDelete.setVisibility( View.VISIBLE );
					}
				}
				passwd.setText( "" );
			}

		} );
		passwd.addTextChangedListener( new TextWatcher( ) {

			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
			}

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count ) {
			}

			@Override
			public void afterTextChanged( Editable s ) {
				if ( s.toString( ).equals( "" ) ) {
					if ( passwdDelete.getVisibility( ) == View.VISIBLE ) {
						passwdDelete.setVisibility( View.GONE );
					}
				} else {
					if ( passwdDelete.getVisibility( ) == View.GONE ) {
						passwdDelete.setVisibility( View.VISIBLE );
					}
				}
			}
		} );
		// Picking a saved account fills both fields and closes the dropdown. The name goes first
		// because setting it clears the password.
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener( ) {

			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
				name.setText( userListInfos.get( position ).getName( ) );
				passwd.setText( userListInfos.get( position ).getPasswd( ) );
				listView.setVisibility( View.GONE );
				showList.setChecked( false );
			}

		} );
		// The dialog can't be dismissed by touching outside it; only its buttons or the back key
		// close it.
		uploadDialog = new Dialog( this, R.style.DialogUtil );
		uploadDialog.setContentView( R.layout.dialog_check );
		uploadDialog.setCanceledOnTouchOutside( false );
		uploadLayoutButton = ( LinearLayout ) uploadDialog.findViewById( R.id.buttonlayout );
		uploadLayoutProgress = ( LinearLayout ) uploadDialog.findViewById( R.id.progresslayout );
		uploadTitle = ( TextView ) uploadDialog.findViewById( R.id.title );
		uploadContent = ( TextView ) uploadDialog.findViewById( R.id.content );
		uploadButtonLeft = ( Button ) uploadDialog.findViewById( R.id.no );
		uploadButtonRight = ( Button ) uploadDialog.findViewById( R.id.yes );
		uploadProgress = ( ProgressBar ) uploadDialog.findViewById( R.id.progress );
		uploadPercent = ( TextView ) uploadDialog.findViewById( R.id.percent );
		uploadLayoutButton.setVisibility( View.VISIBLE );
		uploadLayoutProgress.setVisibility( View.GONE );
	}

	/**
	 * Handles the dropdown toggle, the two clear icons, the login button and taps on the
	 * background layout.
	 */
	@Override
	public void onClick( View v ) {
		switch ( v.getId( ) ) {
		case R.id.login_editext_check_more:
			// When checked, the saved list is shown with an animation and its adapter attached on
			// first use. With no saved accounts, the "none" text is shown instead. Unchecking
			// hides both.
			if ( showList.isChecked( ) ) {
				if ( userListInfos.size( ) != 0 ) {
					if ( listView.getVisibility( ) == View.GONE ) {
						listView.setVisibility( View.VISIBLE );
						listView.setAnimation( AnimationUtils.loadAnimation( this, R.anim.login_userlist_show ) );
						if ( listView.getAdapter( ) == null ) {
							listView.setAdapter( adapter );
						}
					}
				} else {
					textView.setVisibility( View.VISIBLE );
				}
			} else {
				textView.setVisibility( View.GONE );
				listView.setVisibility( View.GONE );
			}
			break;
		case R.id.login_image_delete:
			name.setText( "" );
			break;
		case R.id.login_passwd_image_delete:
			passwd.setText( "" );
			break;
		case R.id.login_button_login:
			// Both fields must be non-empty. The button stays disabled and the loading dialog
			// stays up until one of the request callbacks runs.
			if ( !name.getText().toString().equals( "" ) && !passwd.getText().toString().equals( "" ) ) {
				DialogUtil.showLoadingDialog(this);
				loginBtn.setEnabled( false );
				getLoginInfo( );
			} else {
				Toast.makeText( this, "用户名或密码不能为空", Toast.LENGTH_SHORT ).show( );
			}			
			break;
		case R.id.login_wocao:
			// A tap on the background collapses the dropdown and hides the keyboard for both
			// fields.
			if(listView.getVisibility( ) == View.VISIBLE){
				listView.setVisibility( View.GONE );
				showList.setChecked( false );
			}
			imm.hideSoftInputFromWindow(name.getWindowToken(), 0); 
			imm.hideSoftInputFromWindow(passwd.getWindowToken(), 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 登录
	 */
	private void getLoginInfo( ) {
		// Sends account and password as query parameters of a GET request. The reply is parsed
		// with JsonUtil, and UserInfo is built and stored in the application only when the message
		// is "success".
		RequestParams params = new RequestParams();
		params.put( "account", name.getText( ).toString( ) );
		params.put( "password", passwd.getText( ).toString( ) );
		client.get( this, "http://edu-portal.example/SNS/index.php?app=api&mod=Login&act=login", params, new AsyncHttpResponseHandler( ) {

					@Override
					public void onSuccess( int statusCode, Header[] headers, byte[] bytes ) {
						Log.e( "bytes", new String( bytes ) );
						try {
							Log.e("bytes", new String(bytes, "utf-8" ) );
							loginInfo = JsonUtil.login(new String(bytes, "utf-8" ) );
							if ( loginInfo != null && "success".equals( loginInfo.getMsg( ) ) ) {
								userInfo = JsonUtil.getUserInfo(loginInfo.getData( ) );
								app.setUserInfo( userInfo );
							}
							System.out.println(new String(bytes, "utf-8" ) );
							// The message is posted even when parsing gave null or a failure, so
							// handleMessage always re-enables the button and closes the loading
							// dialog.
							handler.sendEmptyMessage( GET_LOGIN_INFO );
						} catch ( UnsupportedEncodingException e1 ) {
							e1.printStackTrace( );
						}
					}

					@Override
					public void onFailure( int statusCode, Header[] headers, byte[] bytes, Throwable throwable ) {
						// Transport failure: re-enables login, shows a network toast and closes
						// the loading dialog. Its own toast and cleanup are done here, so no
						// handler message is posted.
						loginBtn.setEnabled( true );
						// 网络不通时没有响应内容
						if ( bytes != null ) {
							Log.e( "bytes", new String( bytes ) );
						}
						Toast.makeText( LoginActivity.this, "联网失败", Toast.LENGTH_SHORT ).show( );
						DialogUtil.cancleLoadingDialog(LoginActivity.this);
					}
				} );
	}

	@Override
	public boolean handleMessage( Message msg ) {
		Intent intent = null;
		switch ( msg.what ) {
		case GET_LOGIN_INFO:
			loginBtn.setEnabled( true );
			DialogUtil.cancleLoadingDialog(this);
			if ( loginInfo != null ) {
				if ( "success".equals( loginInfo.getMsg( ) ) && loginInfo.getStatus( ) == 200) {
					// The credentials are saved before navigating, so they show in the dropdown
					// next time. Saving again under the same name overwrites the stored password.
					saveInfo( name.getText( ).toString( ), passwd.getText( ).toString( ) );
					intent = new Intent();
					// The role text "学生" opens HomepageView2; every other role opens HomepageView.
					// The user info is passed along as a serializable extra, and this screen
					// finishes so that back does not return to it.
					if(userInfo.getRole( ).equals( "学生" )){
						intent.setClass( this, HomepageView2.class );
					}else{
						intent.setClass( this, HomepageView.class );
					}
					Bundle bundle = new Bundle();
					bundle.putSerializable( "userInfo", userInfo );
					intent.putExtras( bundle );
					startActivity( intent );
					overridePendingTransition( R.anim.login_anim_s, R.anim.login_anim_e );
					finish( );
				} else {
					Toast.makeText( LoginActivity.this, loginInfo.getMsg( ), Toast.LENGTH_SHORT ).show( );
				}
			}
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * Writes one account as name → password with a synchronous commit.
	 */
	private void saveInfo( String name, String passwd ) {
		editor.putString( name, passwd );
		editor.commit( );
	}

	/**
	 * 获取保存的用户列表
	 */
	private void getUserList( ) {
		// Turns every preference entry into a list item. Entries are appended, so the list follows
		// the map's iteration order, which is not sorted.
		userInfoList = (HashMap<String, String>) sharedPreferences.getAll( );
		Iterator<HashMap.Entry<String, String>> iter = userInfoList.entrySet( ).iterator( );
		while ( iter.hasNext( ) ) {
			Map.Entry<String, String> entry = iter.next( );
			LoginUserListInfo loginUserListInfo = new LoginUserListInfo( );
			loginUserListInfo.setName( entry.getKey( ) );
			loginUserListInfo.setPasswd( entry.getValue( ) );
			userListInfos.add( loginUserListInfo );
		}
	}


	@Override
	public boolean onTouchEvent( MotionEvent event ) {

		if ( event.getAction( ) == MotionEvent.ACTION_DOWN ) {

			if ( getCurrentFocus( ) != null && getCurrentFocus( ).getWindowToken( ) != null ) {              

				manager.hideSoftInputFromWindow( getCurrentFocus( ).getWindowToken( ), InputMethodManager.HIDE_NOT_ALWAYS );

			}

		}

		return super.onTouchEvent(event);
	}
    

    /**
     * 显示新版本更新对话框
     */
    private void doNewVersionUpdate( boolean isMustUpdate) {
        StringBuffer sb = new StringBuffer();
      
        // Forced mode: the back key and the left button both finish the activity, so the login
        // screen can't be used without updating. Optional mode: the left button only dismisses the
        // dialog.
        if(isMustUpdate){
        	uploadDialog.setCancelable(true);
        	uploadDialog.setOnCancelListener( new DialogInterface.OnCancelListener( ) {
				@Override
				public void onCancel( DialogInterface dialog ) {
					finish( );
				}
			} );
        	uploadButtonLeft.setText( "退出应用" );
    		uploadButtonRight.setText( "现在更新" );
    		uploadButtonRight.setOnClickListener( new View.OnClickListener( ) {
    			@Override
    			public void onClick( View v ) {
    				// Resets the counter and the display before the thread starts, because
    				// mHandler adds chunk sizes to nowSize.
    				uploadPercent.setText( "0%" );// 设置百分比为0%
    				update.nowSize = 0;
    				uploadProgress.setProgress(  update.nowSize );// 设置进度条也为0
    				// 显示下载进度
    				uploadLayoutButton.setVisibility( View.GONE );
    				uploadLayoutProgress.setVisibility( View.VISIBLE );
    				//更新文件
    				new myThread( ).start( );
    			}
    		} );
    		//退出app
    		uploadButtonLeft.setOnClickListener( new View.OnClickListener( ) {
    			
    			@Override
    			public void onClick( View v ) {
    				finish( );
    			}
    		} );
    		uploadDialog.show( );
        }else{
        	uploadDialog.setCancelable(true);
        	uploadButtonLeft.setText( "暂不更新" );
    		uploadButtonRight.setText( "立即更新" );
    		uploadButtonRight.setOnClickListener( new View.OnClickListener( ) {
    			@Override
    			public void onClick( View v ) {
    				uploadPercent.setText( "0%" );// 设置百分比为0%
    				update.nowSize = 0;
    				uploadProgress.setProgress(  update.nowSize );// 设置进度条也为0
    				// 显示下载进度
    				uploadLayoutButton.setVisibility( View.GONE );
    				uploadLayoutProgress.setVisibility( View.VISIBLE );
    				//更新文件
    				new myThread( ).start( );
    			}
    		} );
    		uploadButtonLeft.setOnClickListener( new View.OnClickListener( ) {
				@Override
				public void onClick( View v ) {
					uploadDialog.dismiss( );
				}
			} );
    		uploadDialog.show( );
        }
        
    }

    /**
     * Opens the downloaded file with the package installer MIME type. The path must match the one
     * myThread writes.
     */
    void updateApk( ) {
        Intent intent = new Intent( Intent.ACTION_VIEW );
    	intent.setDataAndType( Uri.fromFile( new File( Environment.getExternalStorageDirectory(), "/iflytek/Apks/EduCloudClient.apk")), "application/vnd.android.package-archive" );
    	startActivity( intent );
    }
    
	/**
	 * Runs on the main thread and takes the download thread's messages. what 0 is a chunk (arg1
	 * total length, arg2 bytes read), 1 means done and 2 means failed.
	 */
	private Handler mHandler = new Handler( ) {
		@Override
		public void handleMessage( Message msg ) {
			if ( uploadProgress != null ) {
				update.maxSize = msg.arg1;
				uploadProgress.setMax(  update.maxSize );
				if( msg.what == 0){
					// Adds up the bytes of each chunk. Example: length 8192, chunks 4096 and 2048
					// give nowSize 6144, shown as 75%.
					update.nowSize = update.nowSize + msg.arg2;
					uploadProgress.setProgress(  update.nowSize );
					// 服务器未给出长度（-1）时进度条不定，不显示百分比
					uploadProgress.setIndeterminate( update.maxSize <= 0 );
					if ( update.maxSize > 0 ) {
						// Multiplying as long keeps large files from overflowing int: 30,000,000 ×
						// 100 would go past the int range.
						uploadPercent.setText( String.valueOf(  update.nowSize*100L/ update.maxSize )+"%" );
					}
				}else{
					if( msg.what == 1){
						updateApk();							
					}else if( msg.what == 2){
						uploadDialog.dismiss( );
						ToastUtil.showErrorToast(LoginActivity.this, "下载更新包失败");
					}
				}
				
			}
			super.handleMessage( msg );
		}
	};
    /**
     * Downloads update.getUrl() into a fixed file on external storage, posting each chunk to
     * mHandler. It posts what 1 when the stream ends and what 2 on any exception.
     */
    public class myThread extends Thread {
		@Override
		public void run( ) {
			InputStream is = null;
			RandomAccessFile outputStream = null;
			try {
				URL myUrl = new URL( update.getUrl( ) );
				URLConnection conn = myUrl.openConnection( );
				conn.connect( );
				is = conn.getInputStream( );
				// Content length can be -1 when the server omits it. This value is passed
				// unchanged in every progress message.
				int len = conn.getContentLength( );

				if ( is != null ) {
					// mkdir makes one level only, so the parent directory must be created before
					// Apks.
					File rootFile = new File( Environment.getExternalStorageDirectory( ), "/iflytek" );
					if ( !rootFile.exists( ) && !rootFile.isDirectory( ) ) {
						rootFile.mkdir( );
					}
					File apkFile = new File( Environment.getExternalStorageDirectory( ), "/iflytek/Apks/" );
					if ( !apkFile.exists( ) && !apkFile.isDirectory( ) ) {
						apkFile.mkdir( );
					}
					File file = new File( Environment.getExternalStorageDirectory( ) + "/iflytek/Apks/EduCloudClient.apk" );
					// Any earlier download is deleted so that the new file does not keep trailing
					// bytes from a longer old one.
					if ( file.exists( ) ) {
						file.delete( );
					}
				}

				// "rwd" mode writes each chunk's content to storage synchronously, so the
				// installer sees the full file once what 1 is posted.
				outputStream = new RandomAccessFile( Environment.getExternalStorageDirectory( ) + "/iflytek/Apks/EduCloudClient.apk", "rwd" );
				byte[] buffer = new byte[4096];
				int temp = 0;
				while ( (temp = is.read( buffer )) != -1 ) {
					outputStream.write( buffer, 0, temp );
					Message m = new Message();
					m.arg1 = len;
					m.what = 0;
					m.arg2 = temp;
					mHandler.sendMessage( m );
				}
				Message m = new Message();
				m.what = 1;
				mHandler.sendMessage( m );
			} catch ( Exception e ) {
				Log.e( "down", e.toString( ) );
				Message m = new Message();
				m.what = 2;
				mHandler.sendMessage( m );
			} finally {
				try {
					// Both streams are closed whether the download ended normally or failed, and
					// errors from closing are ignored.
					if ( is != null ) is.close( );
					if ( outputStream != null ) outputStream.close( );
				} catch ( Exception e ) {
				}
			}
		}
	}
	
}
