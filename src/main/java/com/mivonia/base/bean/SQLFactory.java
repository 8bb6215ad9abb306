package com.mivonia.base.bean;

import java.util.HashMap;
import java.util.Map;

public class SQLFactory {

  /**
   * 条件字段的键使用 #old_字段名 ，普通字段的键为字段名
   * 非数字参数值替换 ? 占位符时以 #^^#: 为前缀，单引号转义为 #^39^#
   */
  private final static String OLD_FIELD_PREFIX = "#old_";// key参数标识
  private final static String VALUE_PREFIX = "#^^#:";// 参数值或非字段名参数以 #^^#: 为前缀
  private final static String QUOTE_ESCAPE = "#^39^#"; // 单引号转义字符

  
  public static class Operation {
    private Map<String, Object> map = new HashMap<String, Object>();
    /**
     * 添加一组字段与值
     * 
     * @param field 字段
     * @param value 值
     * @return 当前对象
     */
    public Operation addField(String field, Object value) {
      map.put(field, value);
      return this;
    }

    /**
     * 添加一组条件字段与值
     * 
     * @param field 字段
     * @param value 值
     * @return 当前对象
     */
    public Operation addWhere(String field, Object value) {
      // Condition fields share the map with plain fields under the #old_ prefix, so one field can
      // be both set and matched in the same map.
      map.put(OLD_FIELD_PREFIX+field, value);
      return this;
    }
    
    /**
     * Returns the live map, not a copy, so later add calls still change it.
     */
    public Map<String, Object> build(){
      return map;
    }
    
  }

  /**
   * 用参数依次替换 ? 占位符拼装SQL
   * 
   * @param format 包含?的SQL语句
   * @param params 参数数组
   * @return 拼装字符串
   */
  public static String buildSql(String format, Object[] params) {
    // Non-number params are overwritten in the caller's array with quoted, prefixed text. Example:
    // "a=? and b=?" with {5, "O'K"} gives "a=5 and b='#^^#:O#^39^#K'".
    StringBuffer sb = new StringBuffer(format);
    int index = 0;

    if(params!=null){
      for(int i = 0;i<params.length;i++){
        Object param = params[i];
        if(!(param instanceof Number)){
          // A null param throws here, before any placeholder is replaced.
          String valueStr = param.toString();
          if(valueStr.contains("'")){
            valueStr = valueStr.replaceAll("\\'", QUOTE_ESCAPE);//转义 单引号
          }

          params[i] = "'" + VALUE_PREFIX + valueStr + "'";
        }
      }
    }

    int paramIndex = 0;
    try {
      do{
        index = sb.indexOf("?",index);
        if(index>=0){
          sb.deleteCharAt(index);
          String paramValue = params[paramIndex].toString();
          sb.insert(index, paramValue);
          // Skipping past the inserted text keeps a ? inside a value from being read as a
          // placeholder.
          index += paramValue.length();
          paramIndex++;
        }
      }while(index>=0);
    } catch (Exception e) {
      // Too few params surfaces here as an index error; extra params are ignored.
      throw new RuntimeException("点位符 ? 与参数长度不一致! " + e.getMessage());
    }
    return sb.toString();
  }

}
