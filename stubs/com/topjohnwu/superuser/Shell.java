// Stand-in for com.topjohnwu.superuser.Shell of libsu 3.0.x (JitPack only, not served here); called members only.
// Root is never granted: every su job completes as failed.
package com.topjohnwu.superuser;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class Shell {

    public static final int FLAG_REDIRECT_STDERR = 8;

    private Shell() {
    }

    public static Job su(String... commands) {
        return new Job(Arrays.asList(commands));
    }

    public interface ResultCallback {
        void onResult(Result out);
    }

    public static final class Job {
        private final List<String> commands;

        Job(List<String> commands) {
            this.commands = commands;
        }

        /** No root shell is available, so the job ends at once with a failed result. */
        public void submit(ResultCallback callback) {
            Result result = new Result(1, Collections.<String>emptyList(),
                    Collections.singletonList("su: root access not granted for " + commands));
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    public static final class Result {
        private final int code;
        private final List<String> out;
        private final List<String> err;

        Result(int code, List<String> out, List<String> err) {
            this.code = code;
            this.out = out;
            this.err = err;
        }

        public int getCode() {
            return code;
        }

        public List<String> getOut() {
            return out;
        }

        public List<String> getErr() {
            return err;
        }

        public boolean isSuccess() {
            return code == 0;
        }
    }

    public static final class Config {
        private static int flags;
        private static boolean verbose;

        private Config() {
        }

        public static void setFlags(int value) {
            flags = value;
        }

        public static void verboseLogging(boolean enable) {
            verbose = enable;
        }
    }
}
