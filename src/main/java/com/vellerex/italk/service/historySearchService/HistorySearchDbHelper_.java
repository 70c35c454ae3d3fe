/*
 * Singleton subclass of the history database helper that wraps each of its five database
 * operations in a SQLite transaction: begin, call the parent, mark it successful, and end it in
 * finally. A RuntimeException is logged and rethrown, so the transaction ends without being marked
 * successful and rolls back. getInstance_ creates the single instance on first call from the
 * application context and returns the same one afterwards.
 */
package com.vellerex.italk.service.historySearchService;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.vellerex.italk.service.models.HistorySearchItem;

import java.util.ArrayList;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HistorySearchDbHelper_
    extends HistorySearchDbHelper
{

    private Context context_;
    private Object rootFragment_;
    private static HistorySearchDbHelper_ instance_;

    private HistorySearchDbHelper_(Context context) {
        super(context);
        context_ = context;
    }

    private HistorySearchDbHelper_(Context context, Object rootFragment) {
        super(context);
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static HistorySearchDbHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is replaced with null during construction and the previous
            // one restored right after.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new HistorySearchDbHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

    @Override
    protected void addOrUpdateItem(final SQLiteDatabase db, final HistorySearchItem item) {
        db.beginTransaction();
        try {
            // The parent calls getHistorySearchCount and removeOldItems, whose overrides here open
            // inner transactions inside this one, so the insert and the trim commit or roll back
            // together.
            super.addOrUpdateItem(db, item);
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            Log.e("HistorySearchDbHelper_", "Error in transaction", e);
            // Rethrowing skips setTransactionSuccessful, so the endTransaction in finally rolls
            // the work back.
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    protected void removeOldItems(final SQLiteDatabase db, final long itemsToDelete) {
        db.beginTransaction();
        try {
            super.removeOldItems(db, itemsToDelete);
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            Log.e("HistorySearchDbHelper_", "Error in transaction", e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    protected long getHistorySearchCount(final SQLiteDatabase db) {
        db.beginTransaction();
        try {
            long result = super.getHistorySearchCount(db);
            db.setTransactionSuccessful();
            return result;
        } catch (RuntimeException e) {
            Log.e("HistorySearchDbHelper_", "Error in transaction", e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    protected Integer removeAllItems(final SQLiteDatabase db) {
        db.beginTransaction();
        try {
            Integer result = super.removeAllItems(db);
            db.setTransactionSuccessful();
            return result;
        } catch (RuntimeException e) {
            Log.e("HistorySearchDbHelper_", "Error in transaction", e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    protected ArrayList getHistorySearch(final SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // The parent catches its own SQLiteException, so such a failure still commits here and
            // returns the partial list.
            ArrayList result = super.getHistorySearch(db);
            db.setTransactionSuccessful();
            return result;
        } catch (RuntimeException e) {
            Log.e("HistorySearchDbHelper_", "Error in transaction", e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

}
