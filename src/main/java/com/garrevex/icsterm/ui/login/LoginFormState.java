/*
 * Holds the login form's validation result: string resource ids for user name, password and server
 * errors, plus a validity flag read by the activity.
 */
package com.garrevex.icsterm.ui.login;

import androidx.annotation.Nullable;

/**
 * Data validation state of the login form.
 */
class LoginFormState {
    private Integer usernameError;
    private Integer passwordError;
    @Nullable
    private Integer ipError;
    private boolean isDataValid;

    /**
     * Any state that carries errors is invalid; a null id means that field has no error.
     */
    LoginFormState(@Nullable Integer usernameError, @Nullable Integer passwordError, @Nullable Integer ipError) {
        this.usernameError = usernameError;
        this.passwordError = passwordError;
        this.ipError = ipError;
        this.isDataValid = false;
    }

    /**
     * Error-free state whose validity is supplied by the caller.
     */
    LoginFormState(boolean isDataValid) {
        this.usernameError = null;
        this.passwordError = null;
        this.ipError = null;
        this.isDataValid = isDataValid;
    }

    @Nullable
    Integer getUsernameError() {
        return usernameError;
    }

    @Nullable
    Integer getPasswordError() {
        return passwordError;
    }

    @Nullable
    Integer getIPError() {
        return ipError;
    }

    boolean isDataValid() {
        return isDataValid;
    }
}
