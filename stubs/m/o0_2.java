// Stand-in for the annotation m.o0_2 on MainActivity's parameters; its name is kept as it is.
package m;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
public @interface o0_2 {
}
