package binary.message;

/**
 * Builds request Messages. DBConnect invokes a builder method by reflection to make its request.
 */
public interface MessageBuilder
{
}
