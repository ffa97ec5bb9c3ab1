package com.briledor.android.library.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lint's permission check is silenced for the whole class, so callers must ensure account access
 * is permitted.
 */
@SuppressLint("MissingPermission")
public class AccountsUtils {

    /**
     * Retourn la liste des comptes google du téléphone
     * @param ctx contexte
     * @return Account[] tableau de comptes google
     */
    public static Account[] getGoogleAccounts(Context ctx) {
        AccountManager am = (AccountManager) ctx.getSystemService(Context.ACCOUNT_SERVICE);
        // Only accounts of type "com.google" are returned.
        return am.getAccountsByType(Constants2.Contacts.TYPE_GOOGLE);
    }

    /**
     * Retourne la liste des comptes emails détectés sur le téléphone
     * @param ctx contexte
     * @return List<String> liste des noms de comptes emails
     */
    public static List<String> getEmailAccounts(Context ctx) {
        AccountManager am = (AccountManager) ctx.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = am.getAccounts();
        List<String> emailList = new ArrayList<>();
        for (Account account : accounts) {
            // Account names that do not look like an email address are skipped.
            if (isEmailValid(account.name)) {
                emailList.add(account.name);
            }
        }
        return emailList;
    }

    /**
     * Retourne vrai si la chaine passée en paramètre est bien une chaine d'email
     * @param email chaine supposée email à vérifier
     * @return boolean vrai si la chaine est bien une adresse e-mail
     */
    public static boolean isEmailValid(String email) {
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Retourne le premier des compte mails détecté sur le téléphone
     * @param ctx contexte
     * @return String adresse e-mail
     */
    public static String getFirstEmailAccount(Context ctx) {
        // Returns null when no account name passes isEmailValid.
        String email = null;
        List<String> emailList = getEmailAccounts(ctx);
        if ((emailList != null) && (emailList.size() > 0)) {
            email = emailList.get(0);
        }
        return email;
    }

}
