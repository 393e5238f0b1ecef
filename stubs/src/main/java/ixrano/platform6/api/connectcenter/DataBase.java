package ixrano.platform6.api.connectcenter;

import java.io.Serializable;

/**
 * Stand-in for the connect center's database connection: JDBC driver class, URL, user name and password.
 */
public class DataBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private String driver;
    private String urlValue;
    private String userName;
    private String passWord;

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getUrlValue() {
        return urlValue;
    }

    public void setUrlValue(String urlValue) {
        this.urlValue = urlValue;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }
}
