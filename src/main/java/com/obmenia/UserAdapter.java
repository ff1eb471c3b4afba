/*
 * Base implementation whose methods all do nothing, so a subclass overrides only the calls its SDK
 * offers and keeps silent no-ops for the rest.
 */
package com.obmenia;

/**
 * Empty UserInterface; a user plugin overrides what its SDK offers.
 */
public class UserAdapter implements UserInterface {
    public UserAdapter() {
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // Answers false for every name, including methods a subclass has overridden, unless this
        // method is overridden too.
        return false;
    }

    @Override
    public void login() {
    }

    @Override
    public void loginCustom(String customData) {
    }

    @Override
    public void switchLogin() {
    }

    @Override
    public void showAccountCenter() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void submitExtraData(UserExtraData data) {
    }

    @Override
    public void exit() {
    }

    @Override
    public void postGiftCode(String code) {
    }

    @Override
    public void startGameCenter(String channel) {
    }
}
