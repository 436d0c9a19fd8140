package models;

/**
 * A challenge sent to a friend; MainActivity hands it along and reads nothing from it.
 */
public class ChallengeRequest {
}
