package unnamed;

/**
 * Stand-in for the phone's payment service. It always answers unpaid, so no purchase goes
 * through. Only test code (src/test) may put another service in its place.
 */
public class Billing {
	/** the service that answers; tests may replace it */
	static Billing service = new Billing();

	/**
	 * Asks the service to charge for item; true when it was paid.
	 */
	public static boolean pay(String item) {
		return service.charge(item);
	}

	protected boolean charge(String item) {
		return false;
	}
}
