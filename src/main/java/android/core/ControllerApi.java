package android.core;

import java.util.List;

/**
 * Gives access to the controller's mode, track, session and related state.
 */
public interface ControllerApi {
    void applyState(Operator constants);

    void applyStateLabel(Operator constants, String name);

    boolean accepts(Operator flags);

    void bindTrack(AngleMode policy, Ordering book);

    /**
     * Receives both the previous and the next mode, so implementations can react to the
     * transition.
     */
    void changeMode(State oldMode, State newMode);

    ExprHolder getRenderer();

    State getMode();

    Ordering getTrack();

    CalcMode2 getFilter();

    ChildNode getSection();

    ErrorCode getSchedule();

    AngleMode getPolicy();

    Node getSession();

    Session getCursor();

    List<Action> getEntries();

    CalculatorCallbacks getLayout();

    Direction getSource();

    boolean hasItemAt(int pos);

    boolean isLoaded();

    boolean isBusy();

    boolean isReady();

    void reset();

    boolean refresh();

    void setSession(Node service);

    /**
     * Sets or clears the active flag for the given session node.
     */
    void setSessionActive(Node service, boolean active);

    void setEnabled(boolean newValue);

    void setLayout(CalculatorCallbacks lifecycle);

    void setTitle(String title);

    boolean supports(Action featureId);

    // What the editor base (BaseEditor) gives besides, as the views and nodes reach it (EventListener).
    Session getSessionState();
    CalculatorCallbacks getListener();
    void setListener(CalculatorCallbacks callbacks);

    /** The editor tells its screen that it is busy (or no longer); with {@link #isBusy()} the busy flag as a property. */
    default void setBusy(boolean busy) {
        CalculatorCallbacks listener = getListener();
        if (listener != null) listener.setBusy(busy);
    }
    Ordering getOrdering();
    Direction getDimension();
    boolean isFlagged();
    boolean isEmpty();
    ErrorCode getErrorCode();
    void onNodeChanged(Node node);

}
