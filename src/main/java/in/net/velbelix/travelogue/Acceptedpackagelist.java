package in.net.velbelix.travelogue;

/**
 * Declares no fields or methods, so instances carry no state.
 */
public class Acceptedpackagelist {
}
