CREATE TABLE IF NOT EXISTS flyway_schema_history (
  installed_rank INT PRIMARY KEY,
  version VARCHAR(50),
  description VARCHAR(200),
  type VARCHAR(20),
  script VARCHAR(1000),
  checksum INT,
  installed_by VARCHAR(100),
  execution_time INT,
  success BOOLEAN
);
CREATE TABLE IF NOT EXISTS social_channel (id INT AUTO_INCREMENT PRIMARY KEY);
