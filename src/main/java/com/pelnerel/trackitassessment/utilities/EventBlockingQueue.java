/*
 * A blocking queue whose add waits half a second on a background AsyncTask before it inserts the
 * element. It then passes the element to an optional listener on the main thread. add returns true
 * at once, before the element is in the queue. Only add is delayed; the other insert methods it
 * inherits are not.
 */
package com.pelnerel.trackitassessment.utilities;

import android.os.AsyncTask;

import java.util.concurrent.LinkedBlockingQueue;

public class EventBlockingQueue<E> extends LinkedBlockingQueue<E> {

    private EventListener<E> mEventListener;

    public interface EventListener<E> {
        void getInsertedEvent(E event);
    }

    public EventBlockingQueue(){
        super();
    }

    public EventBlockingQueue(EventListener<E> eventListener){
        super();
        mEventListener = eventListener;
    }

    private void insertEvent(E event){
        super.add(event);
    }

    @Override
    public boolean add(E event) {
        new ExecuteEvent().execute(event);
        return true;
    }

    public class ExecuteEvent extends AsyncTask<E, Void, E> {

        @Override
        protected E doInBackground(E... events) {
            try{
                Thread.sleep(500);
            } catch (Exception e){
                FirebasePostException.postException(e);
            }
            finally {
                // The finally block still inserts the event when the sleep is interrupted or
                // throws.
                insertEvent(events[0]);
            }
            return events[0];
        }

        @Override
        protected void onPostExecute(E insertedEvent){
            super.onPostExecute(insertedEvent);
            // With the no-argument constructor there is no listener, and insertion happens without
            // a callback.
            if (mEventListener != null)
                mEventListener.getInsertedEvent(insertedEvent);
        }
    }
}
