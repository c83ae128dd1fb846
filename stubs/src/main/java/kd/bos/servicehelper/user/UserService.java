// Stand-in for the platform's user service, handed to queries that need the current user.
package kd.bos.servicehelper.user;

public class UserService {
}
