/*
 * Login screen that fills the user, password and server fields from saved settings and signs in
 * one of two ways. The login button calls sc.login and waits for an asynchronous result. The P2P
 * button calls sc.EnterP2PMode and loginOK_p2p and proceeds at once. Results arrive through
 * onMyLogicEvent and are re-posted to handler. On success, handler saves the settings, calls
 * loginOK and then opens MainActivity; on failure it can queue an automatic retry.
 * setConfiguration wires the views and listeners and runs again after each orientation change. The
 * activity registers as sc's callback target in onResume and onConfigurationChanged and clears it
 * in finish.
 */
package com.garrevex.icsterm.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;

import com.garrevex.icsterm.MainActivity;
import com.garrevex.icsterm.R;
import com.garrevex.icsterm.SwMyCallbackActivity;
import com.garrevex.icsterm.def.EventMsg;
import com.garrevex.icsterm.def.TypeToString;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.utils.LogFile;

import ics.termsdk.TermSDKDef;

public class LoginActivity extends SwMyCallbackActivity {

    private boolean isPermissionRequested = false;
    private LoginViewModel loginViewModel;
    private Button loginButton;
    private Button login_p2p;
    private ImageView iv_user_logo;
    private ProgressBar loadingProgressBar;
    private Spinner spinner;

    private swSystemConfigure sc = swSystemConfigure.getInstance();
    /**
     * Shown as the attempt number in the retry toast and incremented only after a retry click. It
     * is never reset within this activity.
     */
    private int repeat_error_login_times = 1;

    private static final int MSG_LOGIN_SUCCESS = 100;
    private static final int MSG_LOGIN_DELAY = 101;
    private static final int MSG_LOGINBTN_PERFORM_CLICK = 102;
    private CheckBox ck_auto_login;
    /**
     * Created on the activity's thread, so every message, including those sent by onMyLogicEvent
     * from other threads, is handled there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Events arrive with their nType as the message code, and only nType 1 is handled as a
            // login event.
            if (msg.what == 1) {
                // Any login event restores the button and hides the progress bar shown by the
                // login click.
                loginButton.setEnabled(true);
                login_p2p.setEnabled(true);//登陆有返回
                loadingProgressBar.setVisibility(View.GONE);
                EventMsg em = (EventMsg) msg.obj;
                switch (em.eventCode) {
                    case 12288:
                        {
                            // A repeated success while sc.bLogined is already true is ignored.
                            if (sc.bLogined) break;
                            sc.saveLoginInfo();
                            sc.loginOK();
                            LogFile.i(TAG, "登录成功!");
                            // Navigation goes through a separate message rather than starting
                            // MainActivity inside this switch.
                            Message message = handler.obtainMessage(MSG_LOGIN_DELAY);//延时的msg 转到主界面
                            handler.sendMessage(message);
                        }
                        break;
                    case 12289:
                    {
                        TermSDKDef.IUAController.UAEventInfo info = (TermSDKDef.IUAController.UAEventInfo) em.info;
                        // Without event info, only a generic failure is shown. Otherwise the code
                        // in info.iMsg and its text from TypeToString are logged and shown.
                        if (info == null) {
                            LogFile.i(TAG, "登录失败!");
                            Toast.makeText(LoginActivity.this, "登录失败！", Toast.LENGTH_LONG).show();
                        } else {
                            LogFile.i(TAG, "登录失败!错误码" + info.iMsg + " " + TypeToString.getLoginErrorCode(info.iMsg));
                            Toast.makeText(LoginActivity.this, "登录失败！" + "错误码" + info.iMsg + " " + TypeToString.getLoginErrorCode(info.iMsg), Toast.LENGTH_LONG).show();
                        }
                        // With auto-login on, any pending retry is removed first so that at most
                        // one is queued; the next attempt then fires 5000 ms later.
                        if (sc.cfg_userset_AutoLogin) {
                            if(handler.hasMessages(MSG_LOGINBTN_PERFORM_CLICK))
                                handler.removeMessages(MSG_LOGINBTN_PERFORM_CLICK);
                            Message message = handler.obtainMessage(MSG_LOGINBTN_PERFORM_CLICK);//自动登录
                            handler.sendMessageDelayed(message, 5000);
                        }
                    }

                        break;
                    case 12290:
                        LogFile.i(TAG, "登出!");
                        break;
                    default:
                        break;
                }
                return true;
            }else if (MSG_LOGIN_SUCCESS == msg.what) {
                return true;
            }else if (MSG_LOGIN_DELAY == msg.what) {
                //登录成功!
                Intent intent = new Intent();
                // finish() runs the override below, which ends the process when sc.bLogined is
                // false on a non-TV device.
                intent.setClass(LoginActivity.this, MainActivity.class);
                LoginActivity.this.startActivity(intent);
                LoginActivity.this.finish();
                return true;
            } else if (MSG_LOGINBTN_PERFORM_CLICK == msg.what) {
                //登陆失败后尝试几次登录
                if(sc.cfg_userset_AutoLogin && !isFinishing() && repeat_error_login_times < 100000) {
                    Toast.makeText(LoginActivity.this, "正在尝试第" + repeat_error_login_times + "次登录", Toast.LENGTH_LONG).show();
                    // Runs the login button's listener with whatever the fields hold at that
                    // moment.
                    loginButton.performClick();
                    repeat_error_login_times++;
                }
                return true;
            }
            return false;
        }
    });

    @Override
    public void onMyLogicEvent(int nType, int eventCode, Object info) {
        EventMsg em = new EventMsg(eventCode, info);
        Message msg = handler.obtainMessage(nType, em);
        handler.sendMessage(msg);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sc.onSetCallbackActivity(this);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_login_land);
            setConfiguration();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_login);
            setConfiguration();
        }
    }

    private void setConfiguration() {
        sc.init(getApplicationContext(), null, null, this);
        // ViewModelProviders returns the same LoginViewModel for this activity on later calls;
        // only the views and observers are new.
        loginViewModel = ViewModelProviders.of(this, new LoginViewModelFactory())
                .get(LoginViewModel.class);

        final EditText usernameEditText = findViewById(R.id.username);
        final EditText passwordEditText = findViewById(R.id.password);
        final EditText serverEditText = findViewById(R.id.server);
        loginButton = findViewById(R.id.login);
        login_p2p = findViewById(R.id.login_p2p);
        iv_user_logo = findViewById(R.id.iv_user_logo);
        loadingProgressBar = findViewById(R.id.loading);

        loginViewModel.getLoginFormState().observe(this, new Observer<LoginFormState>() {
            @Override
            public void onChanged(@Nullable LoginFormState loginFormState) {
                if (loginFormState == null) {
                    return;
                }
                // Only the login button follows form validity; the P2P button is not gated by it.
                loginButton.setEnabled(loginFormState.isDataValid());
                if (loginFormState.getUsernameError() != null) {
                    usernameEditText.setError(getString(loginFormState.getUsernameError()));
                }
                if (loginFormState.getPasswordError() != null) {
                    passwordEditText.setError(getString(loginFormState.getPasswordError()));
                }
                if (loginFormState.getIPError() != null) {
                    serverEditText.setError(getString(loginFormState.getIPError()));
                }
            }
        });

        // Any non-null result ends the activity with RESULT_OK, after an error toast, a welcome
        // toast, or both.
        loginViewModel.getLoginResult().observe(this, new Observer<LoginResult>() {
            @Override
            public void onChanged(@Nullable LoginResult loginResult) {
                if (loginResult == null) {
                    return;
                }
                loadingProgressBar.setVisibility(View.GONE);
                if (loginResult.getError() != null) {
                    showLoginFailed(loginResult.getError());
                }
                if (loginResult.getSuccess() != null) {
                    updateUiWithUser(loginResult.getSuccess());
                }
                setResult(Activity.RESULT_OK);

                finish();
            }
        });

        // An edit in any of the three fields revalidates all three together.
        TextWatcher afterTextChangedListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ignore

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                loginViewModel.loginDataChanged(usernameEditText.getText().toString(),
                        passwordEditText.getText().toString(), serverEditText.getText().toString());
            }
        };
        usernameEditText.addTextChangedListener(afterTextChangedListener);
        passwordEditText.addTextChangedListener(afterTextChangedListener);
        serverEditText.addTextChangedListener(afterTextChangedListener);
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the editor action to the default handling.
                return false;
            }
        });

        iv_user_logo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on the logo opens the system settings screen.
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(intent);
                return false;
            }
        });

        login_p2p.setOnClickListener(new View.OnClickListener() {
            //登陆P2P外网中心
            @Override
            public void onClick(View v) {
                // The fields are copied into sc before the check, so even a rejected attempt
                // overwrites the stored values.
                sc.cfg_userset_UserName = usernameEditText.getText().toString();
                sc.cfg_userset_Password = passwordEditText.getText().toString();
                sc.cfg_userset_ServerIp = serverEditText.getText().toString();
                // The password may be empty; only the user name and server are required.
                if (TextUtils.isEmpty(sc.cfg_userset_UserName) || TextUtils.isEmpty(sc.cfg_userset_ServerIp)) {
                    Toast.makeText(LoginActivity.this, "登录账户和服务器ip不可为空！", Toast.LENGTH_LONG).show();
                    return;
                }
                {
                    // Same local bind address as the login button uses.
                    String localIp = "0.0.0.0:15062";
                    String serverIp = sc.cfg_userset_ServerIp;
                    if (serverIp.contains(":")) serverIp = serverIp+"1";
                    sc.EnterP2PMode(localIp,serverIp,sc.cfg_userset_UserName);
                    sc.bP2pMode = true;//标记P2P模式
                    // There is no server round trip: loginOK_p2p replaces the wait for a login
                    // event, and MainActivity opens 200 ms later through MSG_LOGIN_DELAY.
                    sc.loginOK_p2p();//进入P2P模式不需要登录,相当于登陆上了
                    LogFile.i(TAG, "登录成功!");
                    Message message = handler.obtainMessage(MSG_LOGIN_DELAY);//延时的msg 转到主界面
                    handler.sendMessageDelayed(message,200);
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sc.cfg_userset_UserName = usernameEditText.getText().toString();
                sc.cfg_userset_Password = passwordEditText.getText().toString();
                sc.cfg_userset_ServerIp = serverEditText.getText().toString();
                if (TextUtils.isEmpty(sc.cfg_userset_UserName) || TextUtils.isEmpty(sc.cfg_userset_ServerIp)) {
                    Toast.makeText(LoginActivity.this, "登录账户和服务器ip不可为空！", Toast.LENGTH_LONG).show();
                    return;
                }
                // Stays disabled until the handler receives a login event or sc.login returns a
                // negative result.
                loginButton.setEnabled(false);
                loadingProgressBar.setVisibility(View.VISIBLE);
                //SDK登录过程
                {
                    String localIp = "0.0.0.0:15062";
                    if (sc.cfg_userset_ServerIp != null && !sc.cfg_userset_ServerIp.contains(":"))
                        sc.cfg_userset_ServerIp = sc.cfg_userset_ServerIp + ":5060";//登录默认5060端口

                    int res = sc.login(sc.cfg_userset_ServerIp, localIp, sc.cfg_userset_UserName, sc.cfg_userset_Password);
                    // A negative result is an immediate failure: the UI is restored here, but
                    // unlike event 12289 no automatic retry is queued. Any other result waits for
                    // onMyLogicEvent.
                    if (res < 0) {
                        //登录失败
                        LogFile.e(TAG, "login res = " + res);
                        loginButton.setEnabled(true);
                        loadingProgressBar.setVisibility(View.GONE);
                    }
                }
            }
        });

        // The text watchers are already attached, so these setText calls also run validation on
        // the restored values.
        sc.readLoginInfo();
        usernameEditText.setText(sc.cfg_userset_UserName);
        passwordEditText.setText(sc.cfg_userset_Password);
        serverEditText.setText(sc.cfg_userset_ServerIp);
        //启动后延时尝试自动登录
        Message message = handler.obtainMessage(MSG_LOGINBTN_PERFORM_CLICK);
        // Startup attempt after 1000 ms through the retry message; its handler does nothing unless
        // auto-login is enabled.
        handler.sendMessageDelayed(message, 1000);

        ck_auto_login = findViewById(R.id.ck_auto_login);
        // Set before the listener is attached, so restoring the saved state does not write it
        // back.
        ck_auto_login.setChecked(sc.cfg_userset_AutoLogin);
        ck_auto_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag in sc is updated first, so a pending retry message sees the new choice.
                // The choice is then stored under "userset_AutoLogin", and commit writes it
                // synchronously.
                sc.cfg_userset_AutoLogin = isChecked;
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("userset_AutoLogin", isChecked);
                editor.commit();
            }
        });

        // sc.bHideMapMenu hides the P2P entry.
        if (sc.bHideMapMenu) {
            login_p2p.setVisibility(View.GONE);
        } else {
            login_p2p.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogFile.i(TAG, "LoginActivity onCreate()");
        // Full screen is requested before the layout is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_login_land);
        } else {
            setContentView(R.layout.activity_login);
        }
        setConfiguration();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private void updateUiWithUser(LoggedInUserView model) {
        String welcome = getString(R.string.welcome) + model.getDisplayName();
        Toast.makeText(getApplicationContext(), welcome, Toast.LENGTH_LONG).show();
    }

    private void showLoginFailed(@StringRes Integer errorString) {
        Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers as sc's callback target each time the screen returns, since finish clears
        // it.
        sc.onSetCallbackActivity(this);
    }

    @Override
    public void finish() {
        // Clears the callback target. Then, when sc.bLogined is false on a non-TV device, it shuts
        // sc down with fini and exits the process, so leaving this screen without logging in quits
        // the app.
        super.finish();
        LogFile.i(TAG, "LoginActivity finish()");
        sc.onSetCallbackActivity(null);
        if (!sc.bLogined) {
            LogFile.i(TAG, "LoginActivity System.exit(0)");
            if (!sc.bIsTv) {
                sc.fini();
                System.exit(0);//退出整个程序
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending retry and navigation messages so that none runs after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored when sc.bIsTv is set, so the screen cannot be left that way.
        if (!sc.bIsTv) super.onBackPressed();
    }
}
