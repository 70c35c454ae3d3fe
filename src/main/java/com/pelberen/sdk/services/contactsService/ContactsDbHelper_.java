/*
 * Wraps each write method of ContactsDbHelper in one SQLite transaction on the given database, so
 * a batch commits or rolls back as a whole. Each wrapper begins the transaction, calls the parent
 * method, marks it successful and ends it in finally; a RuntimeException is logged and rethrown,
 * so endTransaction runs without the success mark and discards the changes. getContacts is not
 * overridden and reads outside a transaction.
 */
package com.pelberen.sdk.services.contactsService;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.userProfile.UserExtendedData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ContactsDbHelper_
  extends ContactsDbHelper
{

  private Context context_;
  private Object rootFragment_;

  private ContactsDbHelper_(Context context) {
    super(context);
    context_ = context;
    init_();
  }

  private ContactsDbHelper_(Context context, Object rootFragment) {
    super(context);
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
  }

  /**
   * Builds a new helper on every call instead of sharing one instance.
   */
  public static ContactsDbHelper_ getInstance_(Context context) {
    return new ContactsDbHelper_(context);
  }

  public static ContactsDbHelper_ getInstance_(Context context, Object rootFragment) {
    return new ContactsDbHelper_(context, rootFragment);
  }

  /**
   * Replaces only the stored context; the parent SQLiteOpenHelper keeps the context it was built
   * with.
   */
  public void rebind(Context context) {
    context_ = context;
    init_();
  }

  private void init_() {
  }

  @Override
  public void addOrUpdateItems(SQLiteDatabase db, Collection<Contact> contacts) {
    // Failures of replace in the parent return -1 instead of throwing, so those rows are only
    // logged and the rest of the batch still commits.
    db.beginTransaction();
    try {
      super.addOrUpdateItems(db, contacts);
      db.setTransactionSuccessful();
    } catch (RuntimeException e) {
      Log.e("ContactsDbHelper_", "Error in transaction", e);
      throw e;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public Integer removeAllItems(SQLiteDatabase db) {
    db.beginTransaction();
    try {
      Integer result = super.removeAllItems(db);
      db.setTransactionSuccessful();
      return result;
    } catch (RuntimeException e) {
      Log.e("ContactsDbHelper_", "Error in transaction", e);
      throw e;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void removeItems(SQLiteDatabase db, List<String> emails) {
    // All of the parent's 500-id batches run in this one transaction, so an exception in a later
    // batch also undoes the earlier deletes.
    db.beginTransaction();
    try {
      super.removeItems(db, emails);
      db.setTransactionSuccessful();
    } catch (RuntimeException e) {
      Log.e("ContactsDbHelper_", "Error in transaction", e);
      throw e;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void updateItems(SQLiteDatabase db, ArrayList<UserExtendedData> data) {
    db.beginTransaction();
    try {
      super.updateItems(db, data);
      db.setTransactionSuccessful();
    } catch (RuntimeException e) {
      Log.e("ContactsDbHelper_", "Error in transaction", e);
      throw e;
    } finally {
      db.endTransaction();
    }
  }

}
