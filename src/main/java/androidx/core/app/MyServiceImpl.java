package androidx.core.app;

/**
 * Base of the app's queue and stream services. It sits in JobIntentService's package to reach the
 * package-private dequeueWork(): a work item that the system has already revoked (it then throws
 * SecurityException) ends the current run instead of crashing the app.
 */
public abstract class MyServiceImpl extends JobIntentService {

    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException e) {
            return null;
        }
    }
}
