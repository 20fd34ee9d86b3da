/*
 * Renders message objects as indented text by reflection. appendMessageFields scans the message
 * class's declared methods for getters, has-methods and setter names, decides which fields are set
 * and passes each to appendField. appendField turns lists and maps into one entry per element and
 * converts the camel-case name to snake case. It then writes a scalar, a quoted escaped string or
 * a braced nested block, recursing with the indent raised by two. Unknown fields follow the named
 * ones, labelled by field number.
 */
package unnamed;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** Prints a protobuf message into text format. */
public abstract class TextFormatPrinter {

  /**
   * Shared 80-space buffer; indentation is copied from it in chunks instead of appending spaces
   * one at a time.
   */
  public static final char[] SPACES = new char[80];
  static {
    Arrays.fill(SPACES, ' ');
  }

  public static void appendIndent(int depth, StringBuilder output) {
    // Depth is used up in chunks of at most 80, so depth 170 appends 80, 80 and then 10 spaces; a
    // depth of zero or less appends nothing.
    while (depth > 0) {
      int span = Math.min(depth, SPACES.length);
      output.append(SPACES, 0, span);
      depth -= span;
    }
  }

  @SuppressWarnings("unchecked")
  public static void appendField(
      StringBuilder output, int depth, String name, Object value) {
    // A list prints as one line per element under the same name, and an empty list prints nothing.
    if (value instanceof List) {
      List<Object> list = (List<Object>) value;
      for (Object item : list) {
        appendField(output, depth, name, item);
      }
      return;
    }

    // Each map entry is passed on as a Map.Entry and lands in the braced key/value branch below.
    if (value instanceof Map) {
      Map<Object, Object> map = (Map<Object, Object>) value;
      for (Map.Entry<Object, Object> entry : map.entrySet()) {
        appendField(output, depth, name, entry);
      }
      return;
    }

    output.append('\n');
    appendIndent(depth, output);
    // Camel case becomes snake case: 'fooBar' gives 'foo_bar', and every uppercase letter after
    // the first gets its own underscore, so 'URL' gives 'u_r_l'.
    if (!name.isEmpty()) {
      StringBuilder snake = new StringBuilder();
      snake.append(Character.toLowerCase(name.charAt(0)));
      for (int i = 1; i < name.length(); i++) {
        char ch = name.charAt(i);
        if (Character.isUpperCase(ch)) {
          snake.append("_");
        }
        snake.append(Character.toLowerCase(ch));
      }
      name = snake.toString();
    }
    output.append(name);

    if (value instanceof String) {
      output.append(": \"");
      // Strings are encoded as UTF-8 bytes and escaped the same way as byte values.
      output.append(ByteEscapes.escape(new ByteStringValue(((String) value).getBytes(ByteUtils.UTF_8))));
      output.append('"');
    } else if (value instanceof ByteStringValue) {
      output.append(": \"");
      output.append(ByteEscapes.escape((ByteStringValue) value));
      output.append('"');
    } else if (value instanceof GeneratedMessage) {
      output.append(" {");
      // A nested message prints its fields two spaces deeper, and the closing brace returns to
      // this depth on its own line.
      appendMessageFields((GeneratedMessage) value, output, depth + 2);
      output.append("\n");
      appendIndent(depth, output);
      output.append("}");
    } else if (value instanceof Map.Entry) {
      output.append(" {");
      Map.Entry<?, ?> entry = (Map.Entry<?, ?>) value;
      appendField(output, depth + 2, "key", entry.getKey());
      appendField(output, depth + 2, "value", entry.getValue());
      output.append("\n");
      appendIndent(depth, output);
      output.append("}");
    } else {
      output.append(": ");
      output.append(value);
    }
  }

  /** Prints the fields of the given message using the text format. */
  public static void appendMessageFields(GeneratedMessage message, StringBuilder output, int depth) {
    Set<String> setterNames = new HashSet<>();
    Map<String, Method> hasMethods = new HashMap<>();
    // A TreeMap keeps getters sorted by name, so fields print in alphabetical order rather than
    // declaration order.
    Map<String, Method> getters = new TreeMap<>();

    for (Method method : message.getClass().getDeclaredMethods()) {
      if (Modifier.isStatic(method.getModifiers())) {
        continue;
      }
      if (method.getName().length() < 3) {
        continue;
      }
      // Setter names are collected whatever their visibility or parameters; they serve only to
      // mark which getters are real fields.
      if (method.getName().startsWith("set")) {
        setterNames.add(method.getName());
      } else {
        if (!Modifier.isPublic(method.getModifiers())) {
          continue;
        }
        if (method.getParameterTypes().length != 0) {
          continue;
        }

        if (method.getName().startsWith("has")) {
          hasMethods.put(method.getName(), method);
        } else if (method.getName().startsWith("get")) {
          getters.put(method.getName(), method);
        }
      }
    }

    for (Map.Entry<String, Method> entry : getters.entrySet()) {
      String name = entry.getKey().substring(3);
      // A getter such as getItemsList that returns List prints as the repeated field 'items';
      // names ending in OrBuilderList are excluded.
      if (name.endsWith("List") && !name.endsWith("OrBuilderList") && !name.equals("List")) {
        Method getter = entry.getValue();
        if (getter != null && getter.getReturnType().equals(List.class)) {
          appendField(output, depth, name.substring(0, name.length() - 4),
              GeneratedMessage.invokeGetter(getter, message));
          continue;
        }
      }
      // Map getters print only if they are public and not deprecated; getTagsMap becomes the field
      // 'tags'.
      if (name.endsWith("Map") && !name.equals("Map")) {
        Method getter = entry.getValue();
        if (getter != null && getter.getReturnType().equals(Map.class) && !getter.isAnnotationPresent(
            Deprecated.class) && Modifier.isPublic(getter.getModifiers())) {
          appendField(output, depth, name.substring(0, name.length() - 3),
              GeneratedMessage.invokeGetter(getter, message));
          continue;
        }
      }
      if (!setterNames.contains("set" + name)) {
        continue;
      }

      // A getXxxBytes getter is skipped when getXxx also exists, so a string field is not printed
      // twice.
      if (name.endsWith("Bytes")
          && getters.containsKey("get" + name.substring(0, name.length() - 5))) {
        continue;
      }

      Method getter = entry.getValue();
      Method hasMethod = hasMethods.get("has" + name);
      if (getter == null) {
        continue;
      }
      Object value = GeneratedMessage.invokeGetter(getter, message);
      boolean hasValue;
      // Without a has-method, presence means a non-default value: false, integer 0, empty strings
      // or bytes and enum ordinal 0 are omitted. Any type not listed, Long included, always
      // prints.
      if (hasMethod == null) {
        if (value instanceof Boolean) {
          hasValue = (Boolean) value;
        } else if (value instanceof Integer) {
          hasValue = (Integer) value != 0;
        } else if (value instanceof Float) {
          // Raw bits are compared, so -0.0 counts as set while +0.0 does not.
          hasValue = Float.floatToRawIntBits((Float) value) != 0;
        } else if (value instanceof Double) {
          hasValue = Double.doubleToRawLongBits((Double) value) != 0;
        } else if (value instanceof String) {
          hasValue = !value.equals("");
        } else if (value instanceof ByteStringValue) {
          hasValue = !value.equals(ByteStringValue.EMPTY);
        } else if (value instanceof MessageLite) {
          hasValue = value != ((GeneratedMessage) value).invokeOperation(6);
        } else if (value instanceof Enum<?>) {
          hasValue = ((Enum<?>) value).ordinal() != 0;
        } else {
          hasValue = true;
        }
      } else {
        hasValue = (boolean) GeneratedMessage.invokeGetter(hasMethod, message);
      }
      if (hasValue) {
        appendField(output, depth, name, value);
      }
    }

    UnknownFieldSet unknownFields = message.unknownFields;
    if (unknownFields != null) {
      for (int i = 0; i < unknownFields.count; i++) {
        int tag = unknownFields.tags[i];
        Object value = unknownFields.values[i];
        // Shifting out the low three wire-type bits leaves the field number, so tag 26 prints as
        // field 3.
        appendField(output, depth, String.valueOf(tag >>> 3), value);
      }
    }
  }
}
