/*
 * A lazily created singleton that forwards integer values to at most one registered listener.
 * Callers get it through getInstance, register with setListener and send with dispatchValue, which
 * drops the value when no listener is set. clear discards the instance, so the next getInstance
 * makes a fresh one.
 */
package dev.msa.pin;

public class MainListener {

    public int value = 0;
    private MainListenerInterface listener;
    private static MainListener instance;

    public static MainListener getInstance(){
        if (instance == null){
            instance = new MainListener();

        }
        return instance;
    }



    public interface Status{

    }

    private boolean hasListener(){
        return instance != null && instance.listener != null;
    }

    public void prepare(){

    }

    public interface MainListenerInterface {
        void onValue(int value);
    }

    public void dispatchValue(int value){
        if (hasListener()){
            instance.listener.onValue(value);
        }
    }

    public void setListener(MainListenerInterface l) {
        instance.listener = l;
    }

    public void clear() {
        instance = null;
        listener = null;
    }
}
