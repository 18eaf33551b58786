/*
 * Synchronises the card reader's clock with a caller-supplied time. adjustSystemClock stores the
 * target time and sends a date read request, and the reader's solicited reply arrives through
 * onEvent. The reply's date and time items are parsed and compared with the target; only a gap of
 * more than five seconds triggers a set-date request. A success posts a completion event through
 * Dispatcher, while bad replies and timer expiry report an MIURAError to the listener. A static
 * state field records which request is awaiting a reply, and each step restarts the shared
 * TimeoutManager timer.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.mintpayments.mintegrate.deviceconnections.Connector;
import com.cyvenia.mintegrate.chipandpin.driver.util.Dispatcher;
import com.cyvenia.mintegrate.chipandpin.driver.util.Logger;
import com.cyvenia.mintegrate.chipandpin.driver.util.TimeoutManager;
import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.request.AdjustClockRequest;
import com.cyvenia.mintegrate.chipandpin.driver.response.Response;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MIURAAdjustSystemClockService extends MIURAService implements TimeoutManager.Listener {
    //#pragma mark - Helper Enum

    private final String tag = MIURAAdjustSystemClockService.class.getSimpleName();

    /**
     * Steps of one adjustment: Initial before any request or after a failure, GetDate while the
     * read is pending, SetDate while the write is pending, and Complete once the write succeeds.
     */
    enum AdjustSystemClockServiceState {
        MIURAAdjustSystemClockServiceInitial,
        MIURAAdjustSystemClockServiceStateGetDate,
        MIURAAdjustSystemClockServiceStateSetDate,
        MIURAAdjustSystemClockServiceStateComplete;

        public static AdjustSystemClockServiceState fromName(String paramName) {
            return Enum.valueOf(AdjustSystemClockServiceState.class, paramName);
        }

        public static AdjustSystemClockServiceState[] copyValues() {
            return AdjustSystemClockServiceState.values().clone();
        }
    }

    //#pragma mark - Ivars
    private Calendar targetTime;
    /**
     * Static, so every instance of this service reads and writes the same step, and the
     * constructor resets it to Initial.
     */
    private static AdjustSystemClockServiceState state;
    MIURAAdjustSystemClockServiceListener listener;

    public interface MIURAAdjustSystemClockServiceListener extends BaseDriverListener {
        void onSystemClockServiceCompletion();
    }

    //#pragma mark - Init methods
    public MIURAAdjustSystemClockService(MIURAAdjustSystemClockServiceListener listener, Connector connector) {
        super(connector);
        state = AdjustSystemClockServiceState.MIURAAdjustSystemClockServiceInitial;
        this.listener = listener;
    }

    /**
     * Stops the service and cancels the timer without notifying the listener.
     */
    public void closeAdjustSystemClockService() {
        super.stop();
        TimeoutManager.cancel();
    }
    //#pragma mark - Public methods

    public void adjustSystemClock(Calendar time) {

        // Registration happens before any request is sent, so that timer expiry during the read
        // reaches onTimerComplete on this instance.
        TimeoutManager.register(this);
        start(100);
        // Must be set before startGetDate, because handleGetDateResponse compares the device time
        // against it.
        targetTime = time; // get target time
        startGetDate(); // start getting date from the device
    }

    private void startGetDate() {
        state = AdjustSystemClockServiceState.MIURAAdjustSystemClockServiceStateGetDate;
        sendGetDateRequest(); // send the get date request
    }

    /**
     * Runs when a pending read or write gets no reply in time: it cancels the timer, stops the
     * service and reports error 1005 to the listener.
     */
    @Override
    public void onTimerComplete() {
        Logger.log(tag, "Timeout occured");
        TimeoutManager.cancel();
        super.stop();
        final MIURAError error = new MIURAError();
        error.setErrorCode(1005);
        error.setErrorMessage("Transaction cancelled due to timeout.");
        listener.onError(error);
    }

    /**
     * A request that has been reset and given no time asks the device for its current date, and
     * the timer is started even when there is no connector.
     */
    private void sendGetDateRequest() {
        AdjustClockRequest request = new AdjustClockRequest();
        request.reset();
        if(connector!=null) {
            connector.sendCommand(request.getBytes());
        }
        TimeoutManager.start();
    }

    @Override
	public void onEvent(Response response) {
        Logger.log(tag,"onEvent: ");
        if (response instanceof Response) {
            // Consumes the event so that other EventBus subscribers do not also handle this reply.
            EventBus.getDefault().cancelEventDelivery(response);

            if (response.getData() != null) {
                if (response.getData().getItems() != null) {

                    Logger.log(tag, "MIURABERTLVEvent received: " + response.getData().getItems().toString());
                }
            }
            // Only solicited replies answer this service's own requests, and anything else is
            // ignored without changing the state.
            if (!response.isSolicited()) {
                return;
            }

            if (!response.isError()) {
                // A successful reply in the Initial or Complete state is ignored.
                switch (state) {
                    case MIURAAdjustSystemClockServiceStateSetDate:
                        state = AdjustSystemClockServiceState.MIURAAdjustSystemClockServiceStateComplete;
                        this.complete();
                        break;

                    case MIURAAdjustSystemClockServiceStateGetDate:
                        this.handleGetDateResponse(response);
                        break;
                    default:
                        break;
                }
            } else {
                // error
                this.failInvalidResponse();
            }
        }
    }

    /**
     * With no data or an empty item list nothing is done, and the timer started by the request is
     * left running.
     */
    private void handleGetDateResponse(Response response) {
        if (response != null) {
            if (response.getData() != null) {
                if (response.getData().getItems() != null) {
                    ArrayList<String> tlvEntries = response.getData().getItems();
                    if (tlvEntries.size() > 0) {
                        // Items are read as tag/value pairs: the entry after "9A" supplies the
                        // date and the entry after "9F21" supplies the time, and both must be
                        // present.
                        int foundAtYear = tlvEntries.indexOf("9A");
                        String yearString = null;
                        if (foundAtYear != -1) {
                            yearString = tlvEntries.get(foundAtYear + 1);
                        }
                        int foundAtTime = tlvEntries.indexOf("9F21");
                        String timeString = null;
                        if (foundAtTime != -1) {
                            timeString = tlvEntries.get(foundAtTime + 1);
                        }
                        if (foundAtYear != -1 && foundAtTime != -1) {
                            SimpleDateFormat formatter;
                            Date date;
                            String completeTimeString = String.format("%s %s", yearString, timeString);
                            TimeoutManager.stop();
                            try {
                                // For example, the date "240315" and the time "143005" join as
                                // "240315 143005", which parses as 14:30:05 on that day in the
                                // JVM's default time zone.
                                formatter = new SimpleDateFormat("yyMMdd HHmmss", Locale.US);
                                date = formatter.parse(completeTimeString);
                                // Each side is truncated to whole seconds by long division before
                                // it is widened to double.
                                double time1 = (double) (targetTime.getTimeInMillis() / 1000);
                                double time2 = (double) (date.getTime() / 1000);
                                double diff = time1 - time2;
                                // The tolerance is inclusive: a target of 14:30:10 against a
                                // device time of 14:30:05 gives a diff of 5 and completes, while
                                // 14:30:11 gives 6 and sends a set-date request.
                                if (diff < -5 || diff > 5) {
                                    this.sendSetDateRequest();
                                } else {
                                    this.complete();
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                                this.failInvalidResponse();
                            }
                            catch (IllegalArgumentException e) {
                                e.printStackTrace();
                                this.failInvalidResponse();
                            }
                        } else {
                            this.failInvalidResponse();
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves to SetDate before sending, so the next successful solicited reply is taken as
     * confirmation of the write.
     */
    private void sendSetDateRequest() {
        state = AdjustSystemClockServiceState.MIURAAdjustSystemClockServiceStateSetDate;

        AdjustClockRequest request = new AdjustClockRequest();
        request.setTime(targetTime);
        if(connector!=null) {
            connector.sendCommand(request.getBytes());
        }
        TimeoutManager.start();
    }

    /**
     * Called both when the clocks already agree and when the write succeeds, and it notifies
     * through Dispatcher rather than the listener.
     */
    private void complete() {
        TimeoutManager.stop();
        super.stop();
        Dispatcher.post(new SystemClockCompletedEvent(this));
    }

    /**
     * Resets the shared state to Initial so that a later adjustment does not treat a stale reply
     * as the next step.
     */
    private void failInvalidResponse() {
        state = AdjustSystemClockServiceState.MIURAAdjustSystemClockServiceInitial;
        super.stop();
        TimeoutManager.cancel();
        final MIURAError error = new MIURAError();
        error.setErrorCode(1006);
        error.setErrorMessage("Invalid response packet.");
        listener.onError(error);
    }
}
