package com.renlenor.mybuilder.data.database;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;

import androidx.annotation.RequiresApi;

import com.renlenor.mybuilder.data.managers.UserManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * JobService needs API 21. The work runs on an Rx chain, not on the main thread.
 */
@RequiresApi(21)
public class ContactsJobSyncService extends JobService {

    public static final int FULL_SYNC = 5;

    private CompositeDisposable mDisposable;

    // Remember the notification manager for later
    private ContactsSyncNotifications mNotificationManager;

    @SuppressLint("CheckResult")
    @Override
    public boolean onStartJob(final JobParameters params) {
        mDisposable = new CompositeDisposable();
        mNotificationManager = new ContactsSyncNotifications(getApplicationContext());
        mNotificationManager.issueNotification();

        // Cleared first so anything reading the sync state sees a sync in progress until onSuccess
        // sets it back.
        UserManager.setSyncCompleted(false);

        boolean fullSync = false;

        // Extra "sync_type" equal to FULL_SYNC asks for a full sync. A missing extra, or any other
        // value, gives an incremental sync.
        if (params.getExtras().containsKey("sync_type")) {
            fullSync = params.getExtras().getInt("sync_type") == FULL_SYNC;
        }

        // The subscription is held in mDisposable so that onStopJob can cancel the sync.
        mDisposable.add(
                SyncExternal.Companion.syncExternal(getApplicationContext(), mNotificationManager, fullSync)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribeWith(new DisposableSingleObserver<Boolean>() {
                            @Override
                            public void onSuccess(Boolean createdResult) {
                                // Job is done
                                UserManager.setSyncProgress(0);
                                UserManager.setSyncCompleted(true);
                                // Disposes the chain and removes the progress notification,
                                // then tells the scheduler the job is done.
                                onStopJob(params);
                                jobFinished(params, false);
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                onStopJob(params);
                                // Asks the scheduler to run the sync again later.
                                jobFinished(params, true);
                            }
                        })
        );

        // The sync keeps running asynchronously: the job stays running until jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (mDisposable != null) {
            mDisposable.dispose();
        }

        if (mNotificationManager != null) {
            mNotificationManager.cancel();
        }

        return false;
    }
}
