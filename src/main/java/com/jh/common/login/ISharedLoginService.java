/*
 * Every call can throw RemoteException, so each read and write must be treated as a cross-process
 * call that may fail.
 */
package com.jh.common.login;

import android.os.RemoteException;

/**
 * A service through which apps share one login: its session, account and password.
 */
public interface ISharedLoginService {

	String getSharedSession() throws RemoteException;

	String getAccount() throws RemoteException;

	String getPassword() throws RemoteException;

	/**
	 * The broadcast flag goes to the implementation together with the session.
	 */
	void setSharedSession(String session, boolean broadcast) throws RemoteException;

	void setAccount(String account) throws RemoteException;

	void setPassword(String password) throws RemoteException;
}
