/*
 * Holds shared Kafka constants, here the default partition count for topics.
 */
package ext.consts;

public interface KafkaConsts {

    /**
     * 默认的主题分区数
     */
    Integer DEFAULT_PARTITION_NUM = 3;

}
