package ca.bc.gov.webade.dbpool;

import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs checkConnectionPool every sleepTime minutes until stopped. stopMonitor only clears the
 * flag, so the thread ends after its current sleep or on an interrupt.
 */
public class WebADEConnectionCacheMonitor implements Runnable {

    /** The cache. */
    private WebADEConnectionCache cache;

    /** The sleep time. */
    private long sleepTime;

    /** Whether or not the monitor should continue. */
    private volatile boolean shouldContinue = false;

    /** The thread. */
    private Thread thread = null;

    /** The log. */
    private Log log = LogFactory.getLog(this.getClass());


    /**
     * Creates a new instance of WebADEConnectionCacheMonitor
     */
    public WebADEConnectionCacheMonitor(WebADEConnectionCache cache,
                                        long sleepTime) {
        super();
        this.cache = cache;
        this.sleepTime = sleepTime;
    }

    public void startMonitor() {
        this.log.debug("Start monitor called");
        // A live thread is reused by setting the flag. Otherwise the flag is set before a new
        // thread starts, so a stop called before that thread begins is not lost.
        if (this.thread == null || !thread.isAlive()) {
            this.thread = new Thread(this);
            this.shouldContinue = true;
            this.thread.start();
        } else {
            this.shouldContinue = true;
        }
    }

    public void stopMonitor() {
        if (this.isRunning()) {
            this.log.debug("Stop monitor called");
        }
        this.shouldContinue = false;
    }

    public boolean isRunning() { return this.shouldContinue; }

    public void run() {
        this.log.debug("Connection cache monitor in thread: " + Thread.currentThread().getName() + " starting up for pool: " + this.cache.getRoleName());
        while (this.shouldContinue) {
            //close role connections that have been idle too long
            //and make sure the proper number of connections exist
            try {
                this.cache.checkConnectionPool();
            } catch (SQLException ex) {
                //errors are logged, the next check tries again
                this.log.error("Could not check the connections in the pool: " + this.cache.getRoleName(), ex);
            }
            if (this.shouldContinue) {
                //sleep until the next check of the connections
                synchronized (this) {
                    try {
                        // sleepTime is in minutes. For example, 5 gives a 300000 ms wait. Nothing
                        // in this class notifies, so the wait ends only on timeout or interrupt.
                        wait(sleepTime * 1000 * 60);
                    } catch (InterruptedException e) {
                        //any interrupt will cause the
                        //thread to wake up and update the connections
                        //if the monitor is no longer supposed to run,
                        //then just exit the thread
                        if (!this.shouldContinue) {
                            break;
                        }
                    }
                }
            } else {
                break;
            }
        }
        this.log.debug("Connection cache monitor in thread: " + Thread.currentThread().getName() + " shutting down for pool: " + this.cache.getRoleName());
    }

}
