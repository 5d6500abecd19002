// Stand-in for a colour-picker library's wheel type holder: only the FLOWER wheel type is offered.
package c.b.a;

public class c_2 {
    public enum c_3 {
        FLOWER
    }
}
