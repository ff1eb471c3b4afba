/*
 * Contract for an account plugin: login variants, account centre, logout, role reporting, exit,
 * gift codes and game centre, with isSupportMethod to ask support first.
 */
package com.obmenia;

/**
 * Plugin of type 1 (account): a third-party login SDK behind UserPlugin.
 */
public interface UserInterface {
    boolean isSupportMethod(String methodName);

    void login();

    void loginCustom(String customData);

    void switchLogin();

    void showAccountCenter();

    void logout();

    void submitExtraData(UserExtraData data);

    void exit();

    void postGiftCode(String code);

    void startGameCenter(String channel);
}
