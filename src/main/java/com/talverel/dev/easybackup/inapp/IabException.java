/*
 * Wraps an IabResult in a checked exception, taking the exception message from the result and
 * keeping the result for getResult; the code-and-message constructors build the IabResult first.
 */
package com.talverel.dev.easybackup.inapp;

public class IabException extends Exception {
   IabResult mResult;

   public IabException(IabResult r) {
      this(r, null);
   }

   public IabException(int response, String message) {
      this(new IabResult(response, message));
   }

   public IabException(IabResult r, Exception cause) {
      super(r.getMessage(), cause);
      mResult = r;
   }

   public IabException(int response, String message, Exception cause) {
      this(new IabResult(response, message), cause);
   }

   /** Returns the result represented by this exception */
   public IabResult getResult() { return mResult; }
}
