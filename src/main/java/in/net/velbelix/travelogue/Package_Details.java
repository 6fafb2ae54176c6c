package in.net.velbelix.travelogue;

/**
 * Shows one requested package. fr_Package_request stores the package ID before starting it, and
 * Accepted_Details loads and shows the package with the stored ID.
 */
public class Package_Details extends Accepted_Details {
}
