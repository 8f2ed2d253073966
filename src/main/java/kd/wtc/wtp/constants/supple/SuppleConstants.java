package kd.wtc.wtp.constants.supple;

/**
 * 补卡次数限制的常量，由其表单插件实现
 */
public interface SuppleConstants {
}
