package b.a.a.c;

/**
 * Stand-in for the ad-consent service's helper, which is not rebuilt here: there is never
 * anything to ask the user, and a consent request returns at once.
 */
public class a_2 {

    /** Whether the user has to be asked for consent: never. */
    public boolean a() {
        return false;
    }

    /** Requests the consent form; there is none to show. */
    public void b() {
    }
}
