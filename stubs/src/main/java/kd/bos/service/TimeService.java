// Stand-in for the platform's time service, handed to queries that need the server's time.
package kd.bos.service;

public class TimeService {
}
