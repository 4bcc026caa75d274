package adapter;

import retrofit2.CallAdapter;

/**
 * The call adapter that hands calls back as they are, for platforms without a callback executor.
 */
public final class DirectCallAdapter {
    public static final CallAdapter.Factory INSTANCE = new ExecutorCallAdapter(null);
}
