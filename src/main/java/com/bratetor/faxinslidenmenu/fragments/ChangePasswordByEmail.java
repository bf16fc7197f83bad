package com.bratetor.faxinslidenmenu.fragments;

/**
 * After "forget": the same form, with the password from the mail as the current one.
 */
public class ChangePasswordByEmail extends ChangePassword {
}
