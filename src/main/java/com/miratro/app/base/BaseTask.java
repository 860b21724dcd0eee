/*
 * AsyncTask base typed Void for parameters, progress and result, adding no members.
 */
package com.miratro.app.base;

import android.os.AsyncTask;

abstract public class BaseTask extends AsyncTask<Void, Void, Void>{

}
