// Stand-in for the MTOP gateway SDK (mtopsdk, not served): HTTP method of a call.
package mtopsdk.mtop.domain;

public enum MethodEnum {
    GET, POST
}
