/*
 * Holds one user's names, phone numbers, email, locale, title, user name, account flags and
 * security questions as twelve final references. The constructor fills them and the getters read
 * them back unchanged, with no validation of any value.
 */
package com.alnolix.mpos.sdk.data;

import java.util.List;

/**
 * This class contains contact and security information of the user.
 */
public class UserInfo
{
    private final AccountFlags accountFlags;
    private final String cellPhone;
    private final String firstName;
    private final String lastName;
    private final String locale;
    private final String middleNameInitial;
    private final String otherPhone;
    private final String primaryEmail;
    /**
     * Keeps the list instance passed in, so changes made to it after construction show through
     * getSecurityQuestions, which returns that same instance rather than a copy.
     */
    private final List<SecurityQuestion> securityQuestions;
    private final String title;
    private final String workPhone;
    private final String userName;

    /**
     * Ten of the twelve arguments are Strings given by position. Pairs such as cellPhone,
     * otherPhone and workPhone, or firstName and lastName, can be swapped without a compile error,
     * so keep call sites in this order.
     */
    public UserInfo(AccountFlags accountFlags,
                    String cellPhone,
                    String firstName,
                    String lastName,
                    String locale,
                    String middleNameInitial,
                    String otherPhone,
                    String primaryEmail,
                    List<SecurityQuestion> securityQuestions,
                    String title,
                    String workPhone,
                    String userName)
    {
        this.accountFlags = accountFlags;
        this.cellPhone = cellPhone;
        this.firstName = firstName;
        this.lastName = lastName;
        this.locale = locale;
        this.middleNameInitial = middleNameInitial;
        this.otherPhone = otherPhone;
        this.primaryEmail = primaryEmail;
        this.securityQuestions = securityQuestions;
        this.title = title;
        this.workPhone = workPhone;
        this.userName = userName;
    }

    public AccountFlags getAccountFlags()
    {
        return accountFlags;
    }

    public String getCellPhone()
    {
        return cellPhone;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public String getLocale()
    {
        return locale;
    }

    public String getMiddleNameInitial()
    {
        return middleNameInitial;
    }

    public String getOtherPhone()
    {
        return otherPhone;
    }

    public String getPrimaryEmail()
    {
        return primaryEmail;
    }

    public List<SecurityQuestion> getSecurityQuestions()
    {
        return securityQuestions;
    }

    public String getTitle()
    {
        return title;
    }

    public String getWorkPhone()
    {
        return workPhone;
    }

    public String getUserName()
    {
        return userName;
    }
}
