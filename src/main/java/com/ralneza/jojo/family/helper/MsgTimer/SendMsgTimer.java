/*
 * Runs a one-shot 30-second timeout on its own thread for a message being sent. startTimer
 * launches the sleep. If stopTimer has not been called by the time it ends, the message's ack is
 * passed to FamilyMessageHelper.MessageSendFailed. An interrupted sleep reaches this check early.
 */
package com.ralneza.jojo.family.helper.MsgTimer;

import com.ralneza.jojo.family.helper.FamilyMessageHelper;
import com.ralneza.jojo.family.model.ChatMsgDBEntity;

public class SendMsgTimer {
    /**
     * Must be set before the timer fires, because the ack is read from it at that moment.
     */
    ChatMsgDBEntity message;

    boolean _stopped = false;

    public void setMessage(ChatMsgDBEntity msg) {
        this.message = msg;
    }

    public ChatMsgDBEntity getMessage() {
        return message;
    }

    public void startTimer() {
        new Thread(timer).start();
    }

    public void stopTimer() {
        _stopped = true;
    }

    Runnable timer = new Runnable() {

        @Override
        public void run() {
            try {
                Thread.sleep(30 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!_stopped) {
                FamilyMessageHelper.getInstance().MessageSendFailed(
                        message.getAck());
            }
        }
    };
}
