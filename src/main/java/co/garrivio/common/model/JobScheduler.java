/*
 * Runs a queue of background contact and profile sync jobs, one at a time, on a worker thread. The
 * set of pending jobs is stored in TinyDB as a single int that is the product of distinct prime
 * job codes. Public add calls multiply a code in and start a worker only when none is running. The
 * worker handles one job per pass, in a fixed priority order, divides its code out of the stored
 * product, and repeats until the product is 1. Jobs that failed are collected during the run and
 * multiplied back into the store at the end. The single instance shares the inProcess flag and the
 * listener across threads.
 */
package co.garrivio.common.model;

import android.content.Context;
import android.util.Log;

import co.garrivio.util.ActivityActionHandler;
import co.garrivio.util.CommonUtil;

public class JobScheduler {

    private static final String TAG = "job_scheduler_logs";

    private static final long ONE_DAY_DURATION = 1000 * 60 * 60 * 24;
    private static final String TIME_KEY = "LastContactSyncTime";

    // Pending jobs are tracked as a product of distinct primes; 1 means nothing pending.
    private static final int PENDING_JOBS_NONE = 1;
    private static final int PENDING_JOBS_GET_SOCIAL_CONTACTS = 3;
    private static final int PENDING_JOBS_FETCH_SU_USER_ID = 5;
    private static final int PENDING_JOBS_UPDATE_CONTACT_INFO = 7;
    private static final int PENDING_JOBS_UPDATE_PROFILE = 11;
    private static final int PENDING_JOBS_GET_LATEST_SOCIAL_CONTACTS = 17;
    private static final int PENDING_JOBS_FETCH_SU_FRIENDS = 19;
    private static final int PENDING_JOBS_DOWNLOAD_USER_PHOTO = 23;

    /**
     * With no stored value, the profile upload and the photo download are pending: 11 * 23 = 253.
     */
    private static final int CONTACT_PENDING_ACTION_DEFAULT_VALUE = PENDING_JOBS_UPDATE_PROFILE * PENDING_JOBS_DOWNLOAD_USER_PHOTO;


    private static JobScheduler JOB_SCHEDULER;

    private boolean inProcess = false;
    private boolean forcedSync = false;

    //Interface object.
    private JobsCompletedListener jobsCompletedListener;

    /**
     * Lazy singleton. The method is synchronized, so two threads calling it at once still get the
     * same instance.
     */
    public static synchronized JobScheduler getInstance() {
        if (JOB_SCHEDULER == null) {
            JOB_SCHEDULER = new JobScheduler();
        }
        return JOB_SCHEDULER;
    }

    private JobScheduler() {
    }

    public boolean isInProcess() {
        return inProcess;
    }

    /**
     * Every add method follows the same pattern. It stores the job code first, then starts a
     * worker only if none is running. A job stored while a worker is still looping is seen when
     * the worker rereads the store after its current job.
     */
    public synchronized void addJobToGetSocialContacts(Context context){
        Log.d(TAG, "Add Job to Get Social Contacts");
        addPendingJobAndUpdatePendingJobs(context, PENDING_JOBS_GET_SOCIAL_CONTACTS);
        if(!inProcess){
            forcedSync = true;
            process(context);
        } else {
            Log.d(TAG, "Job Scheduler already working.");
        }

    }

    public synchronized void addJobToGetLatestSocialContacts(Context context){
        Log.d(TAG, "Add Job to Get Latest Social Contacts");
        addPendingJobAndUpdatePendingJobs(context, PENDING_JOBS_GET_LATEST_SOCIAL_CONTACTS);
        if(!inProcess){
            process(context);
        } else {
            Log.d(TAG, "Job Scheduler already working.");
        }
    }

    public synchronized void addJobToUpdateUserProfile(Context context){
        Log.d(TAG, "Add Job to update user profile");
        addPendingJobAndUpdatePendingJobs(context, PENDING_JOBS_UPDATE_PROFILE);
        if(!inProcess){
            process(context);
        } else {
            Log.d(TAG, "Job Scheduler already working.");
        }
    }

    public synchronized void addJobToUpdateRequiredContactChat(Context context){
        Log.d(TAG, "Add Job to update info of required contact/chat");
        addPendingJobAndUpdatePendingJobs(context, PENDING_JOBS_UPDATE_CONTACT_INFO);
        if(!inProcess){
            process(context);
        } else {
            Log.d(TAG, "Job Scheduler already working.");
        }
    }

    public synchronized void addJobToGetMappedSuUserIDs(Context context){
        Log.d(TAG, "Add Job to get mapped su user id's");
        addPendingJobAndUpdatePendingJobs(context, PENDING_JOBS_FETCH_SU_USER_ID);
        if(!inProcess){
            process(context);
        } else {
            Log.d(TAG, "Job Scheduler already working.");
        }
    }

    /**
     * Clears the social-contacts code from the store. It then queues the user-id lookup (5)
     * through the normal add path, which starts a worker if the scheduler is idle.
     */
    public synchronized void onJobCompletionOfGetSocialContacts(Context context){
        onCompleteJobAndUpdatePendingJobs(context, PENDING_JOBS_GET_SOCIAL_CONTACTS);
        addJobToGetMappedSuUserIDs(context);
    }

    /**
     * Starts a worker for whatever is already stored, without adding a job.
     */
    public synchronized void processPendingJobs(Context context){
        Log.d(TAG, "Process pending jobs");
        if (!inProcess) {
            process(context);
        } else {
            Log.d(TAG, "Job Scheduler already working.");
        }
    }

    private void checkCallForContactSyncPerDay(Context context){
        Log.d(TAG, "Check for contact sync per day.");
        long lastTimeSync = getLastTimeSync(context);
        if(System.currentTimeMillis() - lastTimeSync > ONE_DAY_DURATION){
            setLastTimeSync(context, System.currentTimeMillis());
            Log.d(TAG, "Adding as pending jobs : Latest Social Contacts and Mapped SU User ID");
            addPendingJobAndUpdatePendingJobs(context, PENDING_JOBS_FETCH_SU_USER_ID);
            addPendingJobAndUpdatePendingJobs(context, PENDING_JOBS_GET_LATEST_SOCIAL_CONTACTS);
        }
    }

    private void process(Context context) {
        // The flag is set here, under the caller's lock and before the thread starts, so a second
        // add call in the meantime only stores its job and does not start a second worker.
        inProcess = true;
        new JobSchedulerThread(context).start();
    }

    /**
     * This is a read-modify-write of the stored product. Being synchronized with the other
     * updaters keeps two threads from interleaving and losing a factor.
     */
    private synchronized void onCompleteJobAndUpdatePendingJobs(Context context, int job){
        int currentPendingJobsStatus = TinyDB.getInstance(context).getInt("all_contacts_sync_status", CONTACT_PENDING_ACTION_DEFAULT_VALUE);
        int updatedPendingJobsStatus = removePendingJob(currentPendingJobsStatus, job);
        TinyDB.getInstance(context).putInt("all_contacts_sync_status", updatedPendingJobsStatus);
    }

    private synchronized void addPendingJobAndUpdatePendingJobs(Context context, int job){
        int currentPendingJobsStatus = TinyDB.getInstance(context).getInt("all_contacts_sync_status", CONTACT_PENDING_ACTION_DEFAULT_VALUE);
        int updatedPendingJobsStatus = addPendingJob(currentPendingJobsStatus, job);
        TinyDB.getInstance(context).putInt("all_contacts_sync_status", updatedPendingJobsStatus);
    }

    /**
     * Multiplies the code in only when it is absent, so each prime appears at most once. For
     * example, 253 plus 5 gives 1265, and adding 5 again leaves 1265.
     */
    private int addPendingJob(int pendingJobsStatus, int job){
        return pendingJobsStatus * (isPendingJob(pendingJobsStatus, job) ? 1 : job);
    }

    /**
     * Divides the code out only when it is present. For example, 1265 minus 23 gives 55, and
     * removing 7 from 55 leaves 55.
     */
    private int removePendingJob(int pendingJobsStatus, int job){
        return isPendingJob(pendingJobsStatus, job) ? pendingJobsStatus / job : pendingJobsStatus;
    }

    /**
     * This works because every job code is a distinct prime. With the code 1, the test would be
     * true for any status.
     */
    private boolean isPendingJob(int pendingJobsStatus, int job){
        return pendingJobsStatus % job == 0;
    }

    /**
     * Adds each known job code that divides jobs into pendingJobsStatus, skipping codes already
     * present. For example, status 5 merged with 253 gives 5 * 11 * 23 = 1265. With all seven
     * codes present the product is 8,580,495, which still fits in an int.
     */
    private int mergePendingJobs(int pendingJobsStatus, int jobs){
        int[] allJobs = {PENDING_JOBS_GET_SOCIAL_CONTACTS, PENDING_JOBS_FETCH_SU_USER_ID,
                PENDING_JOBS_UPDATE_CONTACT_INFO, PENDING_JOBS_UPDATE_PROFILE,
                PENDING_JOBS_GET_LATEST_SOCIAL_CONTACTS, PENDING_JOBS_FETCH_SU_FRIENDS,
                PENDING_JOBS_DOWNLOAD_USER_PHOTO};
        for (int job : allJobs) {
            if (isPendingJob(jobs, job)) {
                pendingJobsStatus = addPendingJob(pendingJobsStatus, job);
            }
        }
        return pendingJobsStatus;
    }

    private long getLastTimeSync(Context context){
        return TinyDB.getInstance(context).getLong(TIME_KEY, System.currentTimeMillis() - (ONE_DAY_DURATION * 2));
    }

    private void setLastTimeSync(Context context, long timeInMills){
        TinyDB.getInstance(context).putLong(TIME_KEY, timeInMills);
    }

    /**
     * Only one listener is kept; a new one replaces the old. onComplete is called on the worker
     * thread, not the caller's.
     */
    public  void  addJobsCompleteListener(JobsCompletedListener jobsCompletedListener){
        this.jobsCompletedListener = jobsCompletedListener;
    }

    public void removeJobsCompleteListener(){
        this.jobsCompletedListener = null;
    }

    private class JobSchedulerThread extends Thread{
        private Context context = null;

        /**
         * Holds the product of the codes that failed during this run. It starts empty (1) for each
         * thread.
         */
        private int failedJobs = PENDING_JOBS_NONE;

        public JobSchedulerThread(Context context){
            this.context = context;
        }

        @Override
        public void run() {
            inProcess = true;
            boolean completed = true;
            try {
                // This resolves to the inner class's processPendingJobs, which shadows the outer
                // method of the same signature.
                processPendingJobs(context);
            } catch (Exception ex){
                ex.printStackTrace();
                completed = false;
            }
            // Done under the same lock as the add methods. An add call therefore either runs
            // before this block and only stores its job, which stays pending until the next run,
            // or runs after inProcess is cleared and starts a new worker.
            synchronized (JobScheduler.this) {
                // Merges the failures into the stored set so they are retried on the next run.
                // Jobs that succeeded were already divided out.
                int pendingJobsStatus = TinyDB.getInstance(context).getInt("all_contacts_sync_status", CONTACT_PENDING_ACTION_DEFAULT_VALUE);
                TinyDB.getInstance(context).putInt("all_contacts_sync_status", mergePendingJobs(pendingJobsStatus, failedJobs));
                inProcess = false;
            }
            // The listener is told true even when some jobs failed; false only if a job threw.
            if(jobsCompletedListener != null){
                jobsCompletedListener.onComplete(completed);
            }
            CommonUtil.log(TAG, "Process completed with pending jobs : " + failedJobs);
        }



        /**
         * Each pass handles exactly one job: the first pending code in the order 23, 11, 3, 5, 17,
         * 19, 7. For example, the default 253 runs the photo download, leaving 11, then the
         * profile upload, leaving 1, which ends the loop.
         */
        private void processPendingJobs(Context context){
            int pendingJobsStatus = TinyDB.getInstance(context).getInt("all_contacts_sync_status", CONTACT_PENDING_ACTION_DEFAULT_VALUE);
            if (isPendingJob(pendingJobsStatus, PENDING_JOBS_DOWNLOAD_USER_PHOTO)){
                Log.d(TAG, "Download user photo.");
                if(!UserProfileHandler.getInstance().downloadUserPhoto(context)){
                    failedJobs = addPendingJob(failedJobs, PENDING_JOBS_DOWNLOAD_USER_PHOTO);
                }
                // The code is removed even on failure. The failure lives only in failedJobs until
                // the end of the run, so a failing job is not retried within the same run.
                onCompleteJobAndUpdatePendingJobs(context, PENDING_JOBS_DOWNLOAD_USER_PHOTO);
            } else if (isPendingJob(pendingJobsStatus, PENDING_JOBS_UPDATE_PROFILE)) {
                Log.d(TAG, "Update profile info to server.");
                if(!UserProfileHandler.getInstance().submitUserCompleteProfile(context)){
                    failedJobs = addPendingJob(failedJobs, PENDING_JOBS_UPDATE_PROFILE);
                }
                onCompleteJobAndUpdatePendingJobs(context, PENDING_JOBS_UPDATE_PROFILE);
            } else if (isPendingJob(pendingJobsStatus, PENDING_JOBS_GET_SOCIAL_CONTACTS)) {
                Log.d(TAG, "Get Social Contacts.");
                // The result is not checked; this job is always treated as done.
                ContactsHandler.addSocialContactsToAppDB(context);
                onCompleteJobAndUpdatePendingJobs(context, PENDING_JOBS_GET_SOCIAL_CONTACTS);
                Log.d(TAG, "Get social contacts job completed.");
            } else if (isPendingJob(pendingJobsStatus, PENDING_JOBS_FETCH_SU_USER_ID)) {
                Log.d(TAG, "Fetch mapped SU user id.");
                if(ContactsHandler.getAndUpdateContactUserIds(context)){
                    // inProcess is already true here, so this only stores code 7 for a later pass.
                    addJobToUpdateRequiredContactChat(context);
                } else {
                    failedJobs = addPendingJob(failedJobs, PENDING_JOBS_FETCH_SU_USER_ID);
                }
                onCompleteJobAndUpdatePendingJobs(context, PENDING_JOBS_FETCH_SU_USER_ID);
            } else if (isPendingJob(pendingJobsStatus, PENDING_JOBS_GET_LATEST_SOCIAL_CONTACTS)) {
                Log.d(TAG, "Get latest social contacts");
                if(ContactsHandler.addLatestSocialContactsToAppDB(context)){
                    // Queues the user-id lookup and the friends fetch. The lookup has higher
                    // priority, so it runs on the very next pass.
                    addPendingJobAndUpdatePendingJobs(context, PENDING_JOBS_FETCH_SU_USER_ID);
                    addPendingJobAndUpdatePendingJobs(context, PENDING_JOBS_FETCH_SU_FRIENDS);
                } else {
                    failedJobs = addPendingJob(failedJobs, PENDING_JOBS_GET_LATEST_SOCIAL_CONTACTS);
                }
                onCompleteJobAndUpdatePendingJobs(context, PENDING_JOBS_GET_LATEST_SOCIAL_CONTACTS);
            } else if (isPendingJob(pendingJobsStatus, PENDING_JOBS_FETCH_SU_FRIENDS)) {
                Log.d(TAG, "Fetch SU Friends");
                if(ContactsHandler.getListOfFriendsAddedOnSUApp(context)){
                    addJobToUpdateRequiredContactChat(context);
                } else {
                    failedJobs = addPendingJob(failedJobs, PENDING_JOBS_FETCH_SU_FRIENDS);
                }
                onCompleteJobAndUpdatePendingJobs(context, PENDING_JOBS_FETCH_SU_FRIENDS);
            } else if (isPendingJob(pendingJobsStatus, PENDING_JOBS_UPDATE_CONTACT_INFO)) {
                Log.d(TAG, "Update required contact/chat info");
                if(ContactsHandler.updateRequiredChatInfoFromServer(context, true)){
                    // On success, dispatches the "chat_list_key" event through
                    // ActivityActionHandler.
                    ActivityActionHandler.getInstance().dispatchCommonEvent("chat_list_key");
                } else {
                    failedJobs = addPendingJob(failedJobs, PENDING_JOBS_UPDATE_CONTACT_INFO);
                }
                onCompleteJobAndUpdatePendingJobs(context, PENDING_JOBS_UPDATE_CONTACT_INFO);
            }
            // Rereads the store so jobs added during this pass, by this thread or others, are also
            // handled. Each pass divides one factor out.
            if(TinyDB.getInstance(context).getInt("all_contacts_sync_status", CONTACT_PENDING_ACTION_DEFAULT_VALUE)
                    != PENDING_JOBS_NONE){
                processPendingJobs(context);
            }
        }
    }

    public interface JobsCompletedListener{
        void onComplete(boolean status);
    }
}
