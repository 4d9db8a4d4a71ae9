package com.lidroid.xutils.exception;

/** Stand-in for xUtils' DbException, written for this project: thrown by DbUtils when SQLite or reflection fails. */
public class DbException extends Exception {

    /**
     * xUtils also has no-argument and message constructors.
     */
    public DbException(Throwable cause) {
        super(cause);
    }
}
