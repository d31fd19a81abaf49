package com.garrevex.icsterm.ui.login;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.garrevex.icsterm.R;

/**
 * Holds the state of the login form. The login itself goes through swSystemConfigure in
 * LoginActivity. A malformed account (with spaces) or server address (not "host" or "host:port")
 * disables the Login button; empty fields leave it enabled, LoginActivity's click then says what
 * is missing.
 */
public class LoginViewModel extends ViewModel {

    private MutableLiveData<LoginFormState> loginFormState = new MutableLiveData<>();
    private MutableLiveData<LoginResult> loginResult = new MutableLiveData<>();

    LiveData<LoginFormState> getLoginFormState() {
        return loginFormState;
    }

    LiveData<LoginResult> getLoginResult() {
        return loginResult;
    }

    public void loginDataChanged(String username, String password, String ip) {
        Integer usernameError = isUserNameValid(username) ? null : R.string.invalid_username;
        Integer ipError = isServerValid(ip) ? null : R.string.invalid_ip;
        if (usernameError != null || ipError != null) {
            loginFormState.setValue(new LoginFormState(usernameError, null, ipError));
        } else {
            loginFormState.setValue(new LoginFormState(true));
        }
    }

    private boolean isUserNameValid(String username) {
        return username == null || !username.matches(".*\\s.*");
    }

    // empty, "host" or "host:port" with a port of 1..65535
    private boolean isServerValid(String ip) {
        if (ip == null || ip.isEmpty()) return true;
        if (!ip.matches("[A-Za-z0-9.\\-]+(:\\d{1,5})?")) {
            return false;
        }
        int i = ip.indexOf(':');
        if (i < 0) return true;
        int port = Integer.parseInt(ip.substring(i + 1));
        return port >= 1 && port <= 65535;
    }
}
