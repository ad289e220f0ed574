-- 本服务读写的固定表；按门店、按月份的客流表由计数系统写入，列见 README
CREATE TABLE IF NOT EXISTS `user` (
  id INT AUTO_INCREMENT PRIMARY KEY,
  username VARCHAR(64) NOT NULL UNIQUE,
  password VARCHAR(100) NOT NULL,
  enable INT NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS employee_shop_company (
  user_id INT NOT NULL,
  shop_id INT NOT NULL,
  PRIMARY KEY (user_id, shop_id)
);

CREATE TABLE IF NOT EXISTS busi_shop (
  shopId INT AUTO_INCREMENT PRIMARY KEY,
  shopCode VARCHAR(64),
  shopName VARCHAR(128),
  status INT NOT NULL DEFAULT 1,
  monTime VARCHAR(20) DEFAULT '00:00:00~23:59:59',
  tueTime VARCHAR(20) DEFAULT '00:00:00~23:59:59',
  wedTime VARCHAR(20) DEFAULT '00:00:00~23:59:59',
  thuTime VARCHAR(20) DEFAULT '00:00:00~23:59:59',
  friTime VARCHAR(20) DEFAULT '00:00:00~23:59:59',
  satTime VARCHAR(20) DEFAULT '00:00:00~23:59:59',
  sunTime VARCHAR(20) DEFAULT '00:00:00~23:59:59'
);

CREATE TABLE IF NOT EXISTS busi_area (
  areaId INT AUTO_INCREMENT PRIMARY KEY,
  areaName VARCHAR(128),
  areaCode VARCHAR(64),
  shopId INT NOT NULL,
  flowType INT NOT NULL
);

-- 区域绑定的设备通道，一个通道一行
CREATE TABLE IF NOT EXISTS busi_areadetail (
  id INT AUTO_INCREMENT PRIMARY KEY,
  areaId INT NOT NULL,
  deviceCode VARCHAR(32) NOT NULL,
  channelNo INT NOT NULL,
  channelName VARCHAR(64),
  devip VARCHAR(64),
  online INT,
  status INT,
  duration BIGINT
);

CREATE TABLE IF NOT EXISTS device_exception_record (
  id INT AUTO_INCREMENT PRIMARY KEY,
  device_code INT NOT NULL,
  status_desc VARCHAR(64),
  start_time DATETIME,
  end_time DATETIME
);

CREATE TABLE IF NOT EXISTS device_heatbeat_record (
  id INT AUTO_INCREMENT PRIMARY KEY,
  device_code VARCHAR(32) NOT NULL,
  heartbeat_time DATETIME,
  warning_time DATETIME
);

CREATE TABLE IF NOT EXISTS device_send_email_record (
  id INT AUTO_INCREMENT PRIMARY KEY,
  shop_id INT,
  device_code VARCHAR(32),
  send_msg TEXT,
  recipient VARCHAR(128),
  send_time DATETIME,
  send_status VARCHAR(16)
);

-- 计数系统的设备表：shopID 为设备编号，backuptime 为最后更新时间
CREATE TABLE IF NOT EXISTS shop (
  shopID INT PRIMARY KEY,
  backuptime DATETIME
);
