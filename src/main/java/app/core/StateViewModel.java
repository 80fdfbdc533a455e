/*
 * Keeps the latest State in LiveData and also sends failures, and success values, as one-off
 * events through an EventSubject.
 */
package app.core;

import androidx.lifecycle.MutableLiveData;

public class StateViewModel implements OperationResult {
    private final MutableLiveData<State> state = new MutableLiveData<>();
    private final EventSubject<State.Failure> eventSubject = EventSubject.create();

    public StateViewModel() {
        // Runs in the constructor, so observers receive an initial state before any operation.
        dispatchState(OperationResult.INITIAL_STATE);
    }

    public void dispatchState(State value) {
        // postValue delivers later on the main thread, so events emitted below can arrive before
        // observers see this state.
        state.postValue(value);
        if (value instanceof State.Failure) {
            eventSubject.emit(((State.Failure) value));
        } else if (value instanceof State.Success) {
            eventSubject.emitResult(((State.Success) value).getValue());
        }
    }
}
